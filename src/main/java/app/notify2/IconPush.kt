/*
 * Builds a custom-layout notification from a PushData. The same icon, name and sub-name appear in
 * three RemoteViews sizes, and the tip details are added only to the big one. The icon is the
 * resource id passed in at construction, and the texts come from the extras map. Tapping the
 * notification opens MainActivity through buildNotifyIntent, with the extras' key as targetKey.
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
 * The style2 card of HurricanePush with the icon chosen by the caller in all three layouts.
 */
class IconPush(pushData: PushData, private val iconId: Int) : NotifyBase(pushData) {
    override suspend fun buildNotification(): Notification {
        // Missing or null extras become empty strings.
        val name = extras["strName"] ?: ""
        val subName = extras["strSubName"] ?: ""
        val tipDetails = extras["tipdetails"] ?: ""
        val key = extras["key"] ?: ""
        val smallRemote = RemoteViewsHolder(R.layout.notify_style2_64) {
            it.setImageViewResource(R.id.iv_icon, iconId)
            it.setTextViewText(R.id.tv_name, name)
            it.setTextViewText(R.id.tv_subname, subName)
        }
        val expendRemote = RemoteViewsHolder(R.layout.notify_style2_48) {
            it.setImageViewResource(R.id.iv_icon, iconId)
            it.setTextViewText(R.id.tv_name, name)
            it.setTextViewText(R.id.tv_subname, subName)
        }
        // Only the big layout shows tipDetails.
        val bigRemote = RemoteViewsHolder(R.layout.notify_style2_big) {
            it.setImageViewResource(R.id.iv_icon, iconId)
            it.setTextViewText(R.id.tv_name, name)
            it.setTextViewText(R.id.tv_subname, subName)
            it.setTextViewText(R.id.tv_details, tipDetails)
        }
        // Because key is never null here, the intent always carries a targetKey extra, and a push
        // without "key" sends targetKey "". The notification title is the sub-name, not the name.
        return NotificationBuilder(
            channelId,
            R.drawable.svg_ic_notify,
            smallRemote,
            expendRemote,
            bigRemote,
            contentIntent = NotificationAction(smallIcon, MainActivity.buildNotifyIntent(notifyId, isLock, targetKey = key)),
            title = subName,
            configurer = configureBuilder(),
        ).build()
    }
}
