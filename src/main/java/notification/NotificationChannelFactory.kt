/*
 * Builds a notification channel with the given id, or returns null before API 26. highPriority
 * chooses IMPORTANCE_HIGH over IMPORTANCE_DEFAULT.
 */
package notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.graphics.Color
import android.os.Build

class NotificationChannelFactory(val channelId: String, val highPriority: Boolean) {
    fun createChannel(): NotificationChannel? {
        val importance: Int = if (this.highPriority) NotificationManager.IMPORTANCE_HIGH else NotificationManager.IMPORTANCE_DEFAULT
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return null
        }
        val channel:NotificationChannel = NotificationChannel(this.channelId, "Notify", importance)
        // Lights, vibration and sound are all turned off. The red light color matters only if
        // lights are enabled later.
        channel.enableLights(false)
        channel.setLightColor(Color.RED)
        channel.enableVibration(false)
        channel.setSound(null, null)
        channel.setShowBadge(true)
        return channel
    }

}
