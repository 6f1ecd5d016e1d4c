/*
 * Builds the notification for a push that carries no city, filling two custom layouts with the
 * strName and strSubName extras and passing them to NotificationBuilder. There is no media branch.
 * The tap intent carries only notifyId and isLock, so no key or city id reaches the main activity.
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

class NullCityPush(pushData: PushData) : NotifyBase(pushData) {
    override suspend fun buildNotification(): Notification {
        // Missing or null extras become empty strings; a non-String value still throws when read.
        val name = extras["strName"] ?: ""
        val subName = extras["strSubName"] ?: ""

        val smallRemote = RemoteViewsHolder(R.layout.notify_null_city_64) { view ->
            view.setTextViewText(R.id.tv_name, name)
            view.setTextViewText(R.id.tv_subname, subName)
        }
        val expendRemote = RemoteViewsHolder(R.layout.notify_null_city_48) { view ->
            view.setTextViewText(R.id.tv_name, name)
            view.setTextViewText(R.id.tv_subname, subName)
        }
        // Only two view sets are passed, so no big layout with extra details exists for this push,
        // and subName doubles as the title.
        val builder = NotificationBuilder(
            channelId,
            R.drawable.svg_ic_notify,
            smallRemote,
            expendRemote,
            contentIntent = NotificationAction(smallIcon, MainActivity.buildNotifyIntent(notifyId, isLock)),
            title = subName,
            configurer = configureBuilder(),
        )
        return builder.build()
    }
}
