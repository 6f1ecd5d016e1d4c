package f9

import d9.Continuation

/**
 * These hooks are no-ops; the completion comes back unchanged.
 */
internal fun <T> probeCoroutineCreated(completion: Continuation<T>): Continuation<T> {
    return completion
}

internal fun probeCoroutineResumed(frame: Continuation<*>) {
    // nothing by default
}

internal fun probeCoroutineSuspended(frame: Continuation<*>) {
    // nothing by default
}
