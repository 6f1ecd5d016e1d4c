/*
 * Wraps a continuation so the first OutcomeReceiver callback resumes it.
 */
package app.outcome

import android.os.OutcomeReceiver
import kotlin.coroutines.Continuation

public fun <R, E : Throwable> Continuation<R>.asOutcomeReceiver(): OutcomeReceiver<R, E> =
    ContinuationOutcomeReceiver(this)
