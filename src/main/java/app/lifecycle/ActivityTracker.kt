/*
 * Turns per-activity lifecycle callbacks into app-wide foreground and background transitions.
 * Create, start, stop and destroy are forwarded to UpReportAPI as codes 1 to 4, while a counter
 * tracks started activities and a flag tracks whether the last activity paused. The first start of
 * an activity not filtered by UpOptions opens a session, calling SessionTracker.onEnterForeground
 * and onForeground on each registered ActivityCallback. A stop that leaves no started activity,
 * with a session open and the last activity paused, closes the session through onEnterBackground,
 * the onBackground callbacks and UpReportAPI.onToBackground.
 */
package app.lifecycle

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import app.ads2.UpOptions
import app.ads2.UpReportAPI
import o4.SessionTracker
import q4.ActivityCallback
import v4.DeviceUtils
import java.util.ArrayList

object ActivityTracker : Application.ActivityLifecycleCallbacks {

    /**
     * The listeners that dispatch notifies, in list order.
     */
    private val callbacks = ArrayList<ActivityCallback>(1)

    private var startedCount = 0
    private var paused = true
    private var sessionActive = false

    fun register(context: Context) {
        try {
            // Accepts an Application or any context whose applicationContext is one, and
            // unregistering first keeps a repeated register from adding this object twice.
            val application = context as? Application ?: context.applicationContext as Application
            application.unregisterActivityLifecycleCallbacks(this)
            application.registerActivityLifecycleCallbacks(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        UpReportAPI.instance.onActivityLifeEvent(activity, 1)
    }

    override fun onActivityStarted(activity: Activity) {
        // The count rises before the filter check, so a filtered activity still keeps an open
        // session from ending.
        startedCount++
        UpReportAPI.instance.onActivityLifeEvent(activity, 2)
        val name = DeviceUtils.getClassName(activity)
        if (UpOptions.getInstance().hasFilter(name)) {
            return
        }
        if (!sessionActive) {
            sessionActive = true
            SessionTracker.onEnterForeground()
            dispatch(activity, true)
        }
    }

    override fun onActivityStopped(activity: Activity) {
        startedCount--
        if (startedCount < 0) {
            startedCount = 0
        }
        UpReportAPI.instance.onActivityLifeEvent(activity, 3)
        // The session ends only once no activity is started and the last one has been paused
        if (startedCount == 0 && sessionActive && paused) {
            sessionActive = false
            SessionTracker.onEnterBackground()
            dispatch(activity, false)
            UpReportAPI.instance.onToBackground()
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        UpReportAPI.instance.onActivityLifeEvent(activity, 4)
    }

    override fun onActivityResumed(activity: Activity) {
        paused = false
    }

    override fun onActivityPaused(activity: Activity) {
        paused = true
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    /**
     * Each callback's throw is swallowed so the remaining callbacks still run.
     */
    private fun dispatch(activity: Activity, foreground: Boolean) {
        try {
            for (i in callbacks.indices) {
                val callback = callbacks[i]
                try {
                    if (foreground) {
                        callback.onForeground(activity)
                    } else {
                        callback.onBackground(activity)
                    }
                } catch (ignored: Throwable) {
                }
            }
        } catch (th: Throwable) {
            th.printStackTrace()
            return
        }
    }
}
