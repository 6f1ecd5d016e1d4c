package q4

import android.app.Activity

/** Told by ActivityTracker when the app as a whole moves to the foreground or background. */
interface ActivityCallback {
    fun onForeground(activity: Activity)
    fun onBackground(activity: Activity)
}
