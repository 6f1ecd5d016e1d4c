package app.tracker

import androidx.core.app.NotificationManagerCompat
import com.zalritor.wtradar.MyApplication

/** Cached notification permission below Android 13, where it is the app-level notification switch. */
object TrackerPermissions {
    var notificationsEnabled: Boolean = areNotificationsEnabled()
        private set

    fun refresh() {
        notificationsEnabled = areNotificationsEnabled()
    }

    private fun areNotificationsEnabled(): Boolean =
        NotificationManagerCompat.from(MyApplication.appContext).areNotificationsEnabled()
}
