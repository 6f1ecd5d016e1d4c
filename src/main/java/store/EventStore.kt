package store

import analytics.ReportEvent
import android.content.Context
import com.google.gson.JsonElement

/**
 * Where TrackEventProcessor queues events until an upload is confirmed. A store that deletes a
 * record saved with its ReportEvent finishes that event, so it is recorded as sent.
 */
interface EventStore {
    fun open(context: Context)
    fun save(context: Context?, element: JsonElement, event: ReportEvent?)
    fun fetch(): EventBatch?
    fun count(): Int
    fun deleteRecords(records: Iterable<EventBatch.Record>)
    fun remove(eventId: String)
}
