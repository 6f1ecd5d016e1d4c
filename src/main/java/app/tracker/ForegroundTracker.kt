package app.tracker

import android.app.Activity

/**
 * Whether a non-ignored activity is started. ActivityObserver feeds the changes; the listener hears
 * each one.
 */
object ForegroundTracker {

    interface ForegroundListener {
        fun onForeground(activity: Activity, isForeground: Boolean)
    }

    private var ignoredActivities: Set<String> = emptySet()
    private var listener: ForegroundListener? = null

    // Read from IO threads (FMService, WorkScheduler).
    @Volatile
    private var foreground = false

    fun setIgnoredActivities(vararg classNames: String) {
        ignoredActivities = classNames.toSet()
    }

    fun setListener(listener: ForegroundListener) {
        this.listener = listener
    }

    fun isForeground(): Boolean = foreground

    internal fun isIgnored(activity: Activity): Boolean = activity.javaClass.name in ignoredActivities

    internal fun onForegroundChanged(activity: Activity, isForeground: Boolean) {
        foreground = isForeground
        listener?.onForeground(activity, isForeground)
    }
}
