/*
 * Implements Fail by rethrowing every FailException passed to suspending fail.
 */
package suspend.fail

import v0.Fail
import v0.FailException

internal class ThrowingSuspend<T> : Fail<T> {
    override suspend fun fail(exception: FailException): T {
        throw exception
    }
}
