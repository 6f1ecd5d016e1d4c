package f9

import d9.Continuation
import m9.FunctionBase
import m9.Reflection

/**
 * Base class for suspending lambdas; without a completion it renders itself as a lambda.
 */
internal abstract class SuspendLambda(
    override val arity: Int,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion), FunctionBase<Any?> {
    /**
     * Without a completion this instance is the lambda itself, not a running continuation.
     */
    constructor(arity: Int) : this(arity, null)

    override fun toString(): String =
        if (completion == null)
            Reflection.renderLambdaToString(this) // this is lambda
        else
            super.toString() // this is continuation
}
