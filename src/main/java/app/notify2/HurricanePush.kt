/*
 * Builds the system notification for a hurricane push from the string extras of the incoming push
 * data. When isMedia is false, it fills three custom RemoteViews layouts and hands them to
 * NotificationBuilder: two smaller sizes, plus a big one that adds the details text. Otherwise it
 * uses NotifyMediaConstructor with a fixed hurricane background. Both branches put the key extra
 * into the tap intent as targetKey, so the main activity receives the same target whichever style
 * is built.
 */
package app.notify2

import android.app.Notification
import app.nativemain.PigeonSupport.PushData
import app.notify.NotifyBase
import com.daily.forecast.weather.radar.R
import com.zalritor.wtradar.MainActivity
import notification.NotificationAction
import notification.NotificationBuilder
import notification.NotifyMediaConstructor
import notification.RemoteViewsHolder

class HurricanePush(pushData: PushData) : NotifyBase(pushData) {
    override suspend fun buildNotification(): Notification {
        // Missing or null extras become empty strings; a non-String value still throws when read.
        val name = extras["strName"] ?: ""
        val subName = extras["strSubName"] ?: ""
        val tipDetails = extras["tipdetails"] ?: ""
        val key = extras["key"] ?: ""
        // The media branch passes only name and subName, so tipDetails is read here but appears
        // only in the custom layouts.
        if (!isMedia) {
            val smallRemote = RemoteViewsHolder(R.layout.notify_style2_64) {
                it.setImageViewResource(R.id.iv_icon, R.drawable.ic_push_tornado)
                it.setTextViewText(R.id.tv_name, name)
                it.setTextViewText(R.id.tv_subname, subName)
            }
            val expendRemote = RemoteViewsHolder(R.layout.notify_style2_48) {
                it.setImageViewResource(R.id.iv_icon, R.drawable.ic_push_tornado)
                it.setTextViewText(R.id.tv_name, name)
                it.setTextViewText(R.id.tv_subname, subName)
            }
            val bigRemote = RemoteViewsHolder(R.layout.notify_style2_big) {
                it.setImageViewResource(R.id.iv_icon, R.drawable.ic_push_tornado)
                it.setTextViewText(R.id.tv_name, name)
                it.setTextViewText(R.id.tv_subname, subName)
                // Only the big layout fills tv_details; a missing tipdetails extra leaves it
                // showing an empty string.
                it.setTextViewText(R.id.tv_details, tipDetails)
            }
            // subName, not name, is passed as the notification title, and the configurer from
            // NotifyBase's configureBuilder() is handed over unchanged.
            val builder = NotificationBuilder(
                channelId,
                R.drawable.svg_ic_notify,
                smallRemote,
                expendRemote,
                bigRemote,
                contentIntent = NotificationAction(smallIcon, MainActivity.buildNotifyIntent(notifyId, isLock, targetKey = key)),
                title = subName,
                configurer = configureBuilder(),
            )
            return builder.build()
        } else {
            // Unlike the custom-view intent above, this one also carries isMedia = true and the
            // pushType.
            val tapIntent = MainActivity.buildNotifyIntent(
                notifyId,
                isLock,
                isMedia = true,
                pushType = pushType,
                targetKey = key
            )
            val builder = NotifyMediaConstructor(
                channelId,
                R.drawable.svg_ic_notify,
                pushType,
                name,
                subName,
                R.drawable.bg_push_hurricane,
                NotificationAction(smallIcon, tapIntent)
            )
            return builder.build()
        }
    }
}
