package report

import store.TrackEventProcessor

/**
 * The client of the report server: sends the analytics events waiting in the store, e.g. at start
 * or when a push has just started the process. Exists only once the report processor has started.
 */
class ReportClient private constructor() {

    fun send(delayMs: Int) {
        // Reason FLUSH (the background transition uses the same reason after 5 s).
        TrackEventProcessor.shared.delaySendWithTimeout(delayMs, -201)
    }

    fun flush() = send(0)

    companion object {
        private val client = ReportClient()

        fun getInstance(): ReportClient? = if (TrackEventProcessor.shared.started) client else null
    }
}
