/*
 * Implements Fail without overriding anything, so Fail's own defaults apply.
 */
package suspend.fail

import v0.Fail

internal class NoOpSuspend<T> : Fail<T>
