/*
 * Builds a two-line notification from the pushed extras strName and strSubName. The small and
 * medium layouts bind the same two texts. A tap opens MainActivity through the default notify
 * intent, and the builder also receives configureBuilder() from NotifyBase.
 */
package app.notify2

import android.app.Notification
import android.widget.RemoteViews
import app.nativemain.PigeonSupport.PushData
import app.notify.NotifyBase
import com.daily.forecast.weather.radar.R
import com.zalritor.wtradar.MainActivity
import notification.NotificationAction
import notification.NotificationBuilder
import notification.RemoteViewsHolder

/** GPS 失败提示, 显示名称与副标题. 无操作按钮. */
internal class GpsErrorNotify(pushData: PushData) : NotifyBase(pushData) {

    override suspend fun buildNotification(): Notification {
        // Missing keys become empty strings, so the views show blank text.
        val strName = extras["strName"] ?: ""
        val strSubName = extras["strSubName"] ?: ""
        val smallView = RemoteViewsHolder(R.layout.notify_gps_error_64,
            { rv: RemoteViews ->
                rv.setTextViewText(R.id.tv_name, strName)
                rv.setTextViewText(R.id.tv_subname, strSubName)
            })
        val mediumView = RemoteViewsHolder(R.layout.notify_gps_error_48,
            { rv: RemoteViews ->
                rv.setTextViewText(R.id.tv_name, strName)
                rv.setTextViewText(R.id.tv_subname, strSubName)
            })
        // No target argument is passed, so the tap uses buildNotifyIntent's default target, the
        // same as the default persistent card.
        val contentPi = NotificationAction(smallIcon, MainActivity.buildNotifyIntent(notifyId, isLock))
        // Unlike the persistent card, this passes configureBuilder() and leaves ongoing at its
        // default.
        return NotificationBuilder(channelId, R.drawable.svg_ic_notify, smallView, mediumView, null, null, contentPi,
            title = strSubName, configurer = configureBuilder()).build()
    }
}
