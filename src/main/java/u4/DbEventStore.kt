/*
 * Persists queued analytics events in one SQLite table. It also keeps an in-memory map from event
 * id to ReportEvent, so that deleting a stored row can call finish(true) on its event. open must
 * run before any other method. fetch reads up to BATCH_LIMIT rows in order; deleteRecords drops
 * them once they are uploaded, and remove drops a single event by id.
 */
package u4

import analytics.ReportEvent
import android.content.ContentValues
import android.content.Context
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import store.EventBatch
import store.EventStore
import v4.Utils
import java.util.concurrent.ConcurrentHashMap

/**
 * The event queue on SQLite. Records with an event id replace an earlier one with the same id;
 * batches lead with the highest priority (register, launch, interact), then oldest first.
 */
class DbEventStore : EventStore {

    private var helper: SQLiteOpenHelper? = null
    private var context: Context? = null
    private val events = ConcurrentHashMap<String, ReportEvent>()

    /**
     * Each access asks the helper for its writable database, which is opened on first use. Before
     * open, helper is null and this throws NullPointerException.
     */
    private val db: SQLiteDatabase get() = helper!!.writableDatabase

    override fun open(context: Context) {
        this.context = context
        // The schema is at version 1 and onUpgrade does nothing.
        helper = object : SQLiteOpenHelper(context, DB_NAME, null, 1) {
            override fun onCreate(db: SQLiteDatabase) {
                // The AUTOINCREMENT _id follows insertion order and serves as the oldest-first
                // tie-break when sorting.
                db.execSQL("CREATE TABLE $TABLE (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id TEXT, " +
                        "priority INTEGER NOT NULL, data TEXT NOT NULL, created INTEGER NOT NULL)")
            }

            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
        }
    }

    override fun save(context: Context?, element: JsonElement, event: ReportEvent?) {
        val eventId = event?.getEventId()
        val values = ContentValues().apply {
            put("event_id", eventId)
            // A save without an event gets priority 0, which sorts after any positive priority.
            put("priority", event?.getPriority() ?: 0)
            put("data", element.toString())
            put("created", System.currentTimeMillis())
        }
        val db = db
        // The delete and the insert share one transaction: if insertOrThrow fails, the transaction
        // is not marked successful and the earlier copy is kept.
        db.beginTransaction()
        try {
            if (eventId != null) db.delete(TABLE, "event_id = ?", arrayOf(eventId))
            db.insertOrThrow(TABLE, null, values)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
        // Only events that have an id are tracked, so finish is never called for saves without
        // one.
        if (eventId != null) events[eventId] = event
    }

    override fun fetch(): EventBatch? {
        val records = ArrayList<EventBatch.Record>()
        db.query(TABLE, arrayOf("_id", "event_id", "data"), null, null, null, null,
            "priority DESC, _id ASC", BATCH_LIMIT.toString()).use { cursor ->
            while (cursor.moveToNext()) {
                // A row whose data does not parse is skipped here but not deleted, so it still
                // counts toward later fetches' limit.
                val element = try { JsonParser.parseString(cursor.getString(2)) } catch (e: Exception) { null }
                if (element != null) records.add(EventBatch.Record(cursor.getLong(0), cursor.getString(1), element))
            }
        }
        // With 70 rows stored, this returns the first 50 in order; the other 20 wait for the next
        // fetch.
        return EventBatch(records, Utils.cachedDeviceInfo(context))
    }

    override fun count(): Int = DatabaseUtils.queryNumEntries(db, TABLE).toInt()

    override fun deleteRecords(records: Iterable<EventBatch.Record>) {
        for (record in records) {
            // A record already replaced by a newer save of the same event id is left to that one.
            if (db.delete(TABLE, "_id = ?", arrayOf(record.rowId.toString())) > 0) {
                // Only a row that was actually deleted finishes its event, and the map entry is
                // removed so the event finishes once.
                record.eventId?.let { events.remove(it)?.finish(true) }
            }
        }
    }

    override fun remove(eventId: String) {
        db.delete(TABLE, "event_id = ?", arrayOf(eventId))
        // The event is finished and dropped from the map even when no row matched.
        events.remove(eventId)?.finish(true)
    }

    companion object {
        const val DB_NAME = "up_events.db"
        const val TABLE = "events"
        const val BATCH_LIMIT = 50
    }
}
