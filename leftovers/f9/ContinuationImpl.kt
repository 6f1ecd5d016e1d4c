/*
 * Holds a coroutine context for a continuation and caches its intercepted form, asking the
 * context's interceptor once or falling back to itself. releaseIntercepted hands any wrapper back
 * to the interceptor and marks the cache with CompletedContinuation.
 */
package f9

import d9.Continuation
import d9.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.Transient

/**
 * Continuation that carries its coroutine context and caches its intercepted form.
 */
internal abstract class ContinuationImpl(
    completion: Continuation<Any?>?,
    private val _context: CoroutineContext?
) : BaseContinuationImpl(completion) {
    constructor(completion: Continuation<Any?>?) : this(completion, completion?.context)

    override val context: CoroutineContext
        get() = _context!!

    @Transient
    private var intercepted: Continuation<Any?>? = null

    /**
     * Any non-null cache is returned as is, so after releaseIntercepted this yields
     * CompletedContinuation.
     */
    fun intercepted(): Continuation<Any?> =
        intercepted
            ?: (context[ContinuationInterceptor]?.interceptContinuation(this) ?: this)
                .also { intercepted = it }

    override fun releaseIntercepted() {
        val intercepted = intercepted
        // Skips release when nothing was intercepted or the interceptor returned this itself.
        if (intercepted != null && intercepted !== this) {
            context[ContinuationInterceptor]!!.releaseInterceptedContinuation(intercepted)
        }
        this.intercepted = CompletedContinuation
    }
}
