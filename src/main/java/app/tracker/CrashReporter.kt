/*
 * Turns an error passed in as strings into a Java Exception for Firebase Crashlytics. Custom keys,
 * a log line and stack frames built from string maps are attached to it.
 */
package app.tracker

import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Reports exceptions to Firebase Crashlytics.
 */
object CrashReporter {
    const val exceptionKey = "flutter_error_exception"
    const val reasonKey = "flutter_error_reason"
    const val fileKey = "file"
    const val lineKey = "line"
    const val classKey = "class"
    const val methodKey = "method"

    /**
     * Returns null when the line entry is missing or not an integer, or when the method entry is
     * missing; reportException then skips that frame. A missing class becomes an empty string.
     * Example: class A, method b, file a.dart, line "12" gives A.b(a.dart:12).
     */
    fun toStackTraceElement(element: Map<String, String>): StackTraceElement? =
        try {
            StackTraceElement(
                element[classKey] ?: "",
                element[methodKey],
                element[fileKey],
                element[lineKey]!!.toInt(),
            )
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

    fun reportException(
        exception: String,
        information: String,
        reason: String?,
        nonFatal: Boolean,
        customKeysJson: String?,
        stackTraceElements: List<Map<String, String>>?,
    ) {
        try {
            val crashlytics = FirebaseCrashlytics.getInstance()
            // With reason "in build", the message becomes "<exception>. Error thrown in build."
            // and the reason key holds "thrown in build".
            val e =
                if (reason != null) {
                    crashlytics.setCustomKey(reasonKey, "thrown $reason")
                    Exception("$exception. Error thrown $reason.")
                } else {
                    Exception(exception)
                }
            crashlytics.setCustomKey(exceptionKey, exception)
            val elements = mutableListOf<StackTraceElement>()
            stackTraceElements?.forEach { element ->
                toStackTraceElement(element)?.also(elements::add)
            }
            // Frames that failed to convert are dropped, so the array can be shorter than the
            // input list or empty.
            e.stackTrace = elements.toTypedArray()
            if (information.isNotEmpty()) {
                crashlytics.log(information)
            }
            // The exception is only recorded when nonFatal is false; otherwise only the custom
            // keys and the log text are set.
            if (!nonFatal) {
                crashlytics.recordException(e)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
