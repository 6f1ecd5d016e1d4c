/*
 * Supplies overridable hooks for creating a reporter and attaching a suppressed exception.
 * addSuppressed is looked up by reflection once, in a nested cache object, so the call does
 * nothing when no matching public method exists.
 */
package app.exception

import app.report.DefaultReporter
import app.report.Reporter
import java.lang.reflect.Method

open class ThrowableHelper {
    open fun createReporter(): Reporter {
        return DefaultReporter()
    }

    open fun addSuppressedSafely(cause: Throwable, exception: Throwable) {
        METHOD_CACHE.addSuppressedMethod?.invoke(cause, exception)
    }

    object METHOD_CACHE {
        @JvmField
        val addSuppressedMethod: Method? = Throwable::class.java.methods.firstOrNull { method ->
            "addSuppressed" == method.name && method.parameterTypes
                .singleOrNull() == Throwable::class.java
        }
        /**
         * Matched by name alone, whatever its parameters.
         */
        @JvmField
        val getSuppressedMethod: Method? = Throwable::class.java.methods.firstOrNull { method ->
            "getSuppressed" == method.name
        }
    }
}
