package report

import store.TrackEventProcessor

/**
 * Sends the analytics events still waiting in the store, e.g. when a push has just started the
 * process. Exists only once the report processor has started.
 */
class PendingReporter private constructor() {

    fun flush() {
        // No wait, reason FLUSH (the background transition uses the same reason after 5 s).
        TrackEventProcessor.shared.delaySendWithTimeout(0, -201)
    }

    companion object {
        private val reporter = PendingReporter()

        fun instance(): PendingReporter? = if (TrackEventProcessor.shared.started) reporter else null
    }
}
