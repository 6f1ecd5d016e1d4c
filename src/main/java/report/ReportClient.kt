package report

import store.TrackEventProcessor

/**
 * The client of the report server: sends the analytics events waiting in the store. Exists only
 * once the report processor has started.
 */
class ReportClient private constructor() {

    fun send(delayMs: Int) {
        // Reason FLUSH, as PendingReporter uses.
        TrackEventProcessor.shared.delaySendWithTimeout(delayMs, -201)
    }

    companion object {
        private val client = ReportClient()

        fun getInstance(): ReportClient? = if (TrackEventProcessor.shared.started) client else null
    }
}
