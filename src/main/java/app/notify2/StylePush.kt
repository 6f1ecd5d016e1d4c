/*
 * Builds the rain-styled notification: the title, subtitle and strBtn extras fill three custom
 * layouts that all show the rain icon, and NotificationBuilder combines them with a tap intent.
 * The key extra does not go into the intent, as it does in HurricanePush. It goes into the map
 * given to configureBuilder instead, so only that configurer receives it.
 */
package app.notify2

import android.app.Notification
import app.nativemain.PigeonSupport.PushData
import app.notify.NotifyBase
import com.daily.forecast.weather.radar.R
import com.zalritor.wtradar.MainActivity
import notification.NotificationAction
import notification.NotificationBuilder
import notification.RemoteViewsHolder

class StylePush(pushData: PushData) : NotifyBase(pushData) {
    override suspend fun buildNotification(): Notification {
        // Missing or null extras become empty strings, so every text view is always set; a
        // non-String value still throws when read.
        val title = extras["title"] ?: ""
        val subTitle = extras["subtitle"] ?: ""
        val btn = extras["strBtn"] ?: ""
        val key = extras["key"] ?: ""
        val smallRemote = RemoteViewsHolder(R.layout.notify_style1_64) {
            it.setImageViewResource(R.id.iv_icon, R.drawable.ic_push_rain)
            it.setTextViewText(R.id.tv_name, title)
            it.setTextViewText(R.id.tv_subname, subTitle)
        }
        val expendRemote = RemoteViewsHolder(R.layout.notify_style1_48) {
            it.setImageViewResource(R.id.iv_icon, R.drawable.ic_push_rain)
            it.setTextViewText(R.id.tv_name, title)
            it.setTextViewText(R.id.tv_subname, subTitle)
        }
        val bigRemote = RemoteViewsHolder(R.layout.notify_style1_big) {
            it.setImageViewResource(R.id.iv_icon, R.drawable.ic_push_rain)
            it.setTextViewText(R.id.tv_name, title)
            it.setTextViewText(R.id.tv_details, btn)
        }
        // The views are passed by name here: the 64 layout as normalViews, the 48 layout as
        // android12Views and the big layout as compactViews.
        return NotificationBuilder(
            channelId,
            R.drawable.svg_ic_notify,
            normalViews = smallRemote,
            android12Views = expendRemote,
            compactViews = bigRemote,
            contentIntent = NotificationAction(smallIcon, MainActivity.buildNotifyIntent(notifyId, isLock)),
            title = subTitle,
            configurer = configureBuilder(mapOf("key" to key)),
        ).build()
    }
}
