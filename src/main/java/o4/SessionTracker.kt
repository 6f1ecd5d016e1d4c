package o4

import android.os.SystemClock

/** The app's foreground session: when the current one started and how long the last one lasted. */
object SessionTracker {
    @Volatile var sessionStart = 0L
        private set
    @Volatile var lastSessionMs = 0L
        private set

    fun onEnterForeground() {
        sessionStart = SystemClock.elapsedRealtime()
    }

    fun onEnterBackground() {
        if (sessionStart > 0) lastSessionMs = SystemClock.elapsedRealtime() - sessionStart
        sessionStart = 0L
    }
}
