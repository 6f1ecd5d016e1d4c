package app.tracker

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Counts the started activities that ForegroundTracker does not ignore: the first start brings the
 * app to the foreground, the last stop sends it to the background.
 */
object ActivityObserver {

    fun register(application: Application) {
        application.registerActivityLifecycleCallbacks(Callbacks())
    }

    private class Callbacks : Application.ActivityLifecycleCallbacks {
        private var startedCount = 0

        override fun onActivityStarted(activity: Activity) {
            if (ForegroundTracker.isIgnored(activity)) return
            if (startedCount++ == 0) ForegroundTracker.onForegroundChanged(activity, true)
        }

        override fun onActivityStopped(activity: Activity) {
            if (ForegroundTracker.isIgnored(activity)) return
            if (--startedCount == 0) ForegroundTracker.onForegroundChanged(activity, false)
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }
}
