package store

import android.content.Context
import u4.DbEventStore

/** Drops queued events too old to be worth sending (older than MAX_AGE_MS) when the SDK starts. */
class CacheCleaner {

    fun cleanUp(context: Context) {
        val file = context.getDatabasePath(DbEventStore.DB_NAME)
        if (!file.exists()) return
        val db = context.openOrCreateDatabase(DbEventStore.DB_NAME, Context.MODE_PRIVATE, null)
        try {
            db.delete(DbEventStore.TABLE, "created < ?", arrayOf((System.currentTimeMillis() - MAX_AGE_MS).toString()))
        } finally {
            db.close()
        }
    }

    companion object {
        const val MAX_AGE_MS = 30L * 24 * 3600 * 1000
    }
}
