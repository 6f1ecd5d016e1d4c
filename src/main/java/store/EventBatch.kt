package store

import com.google.gson.JsonArray
import com.google.gson.JsonElement

/** Stored records fetched for one upload, with the device type sent along with them. */
class EventBatch(private val records: List<Record>, private val deviceInfo: Int) {

    class Record(val rowId: Long, val eventId: String?, val element: JsonElement)

    fun count(): Int = records.size

    fun records(): Iterable<Record> = records

    /** One flat array of event objects; a record holding an array contributes each element. */
    fun toJson(): JsonArray {
        val array = JsonArray()
        for (record in records) {
            if (record.element.isJsonArray) array.addAll(record.element.asJsonArray) else array.add(record.element)
        }
        return array
    }

    fun deviceInfo(): Int = deviceInfo

    companion object {
        fun isEmpty(batch: EventBatch?): Boolean = batch == null || batch.count() == 0
    }
}
