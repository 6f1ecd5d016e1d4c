/*
 * Builds a generic styled notification whose icon is chosen by the caller through iconRes, while
 * its text comes from the title, subtitle and strBtn extras. The same icon goes into all three
 * custom layouts. NotificationBuilder combines them with a tap intent that carries only notifyId
 * and isLock.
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

/**
 * iconRes must be a drawable resource id, because every layout sets it with setImageViewResource.
 */
class StyleIconPush(pushData: PushData, private val iconRes: Int) : NotifyBase(pushData) {
    override suspend fun buildNotification(): Notification {
        val title = extras["title"] ?: ""
        val subTitle = extras["subtitle"] ?: ""
        val btn = extras["strBtn"] ?: ""
        val smallRemote = RemoteViewsHolder(R.layout.notify_style1_64) {
            it.setImageViewResource(R.id.iv_icon, iconRes)
            it.setTextViewText(R.id.tv_name, title)
            it.setTextViewText(R.id.tv_subname, subTitle)
        }
        val expendRemote = RemoteViewsHolder(R.layout.notify_style1_48) {
            it.setImageViewResource(R.id.iv_icon, iconRes)
            it.setTextViewText(R.id.tv_name, title)
            it.setTextViewText(R.id.tv_subname, subTitle)
        }
        val bigRemote = RemoteViewsHolder(R.layout.notify_style1_big) {
            it.setImageViewResource(R.id.iv_icon, iconRes)
            it.setTextViewText(R.id.tv_name, title)
            // The big layout drops the subtitle and shows the strBtn text in tv_details instead.
            it.setTextViewText(R.id.tv_details, btn)
        }
        val builder = NotificationBuilder(
            channelId,
            R.drawable.svg_ic_notify,
            smallRemote,
            expendRemote,
            bigRemote,
            contentIntent = NotificationAction(smallIcon, MainActivity.buildNotifyIntent(notifyId, isLock)),
            title = subTitle,
            configurer = configureBuilder(),
        )
        // subTitle, not title, becomes the notification title.
        return builder.build()
    }
}
