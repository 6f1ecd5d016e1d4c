package notification

import android.app.NotificationChannel
import android.graphics.Color
import android.os.Build

class NotificationChannelFactory(val channelId: String, val highPriority: Boolean) {
    fun createChannel(): NotificationChannel? {
        val priority: Int = if (this.highPriority) 4 else 3
        // NotificationChannel exists only from API 26, so older devices get null and rely on the
        // builder alone.
        if (Build.VERSION.SDK_INT < 26) {
            return null
        }
        // The channel is silent: no sound, no vibration and no lights. Only the badge stays on.
        val builder:NotificationChannel = NotificationChannel(this.channelId, "Notify", priority)
        builder.enableLights(false)
        builder.setLightColor(Color.RED)
        builder.enableVibration(false)
        builder.setSound(null, null)
        builder.setShowBadge(true)
        return builder
    }

}
