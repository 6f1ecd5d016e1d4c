/*
 * Builds the notification for a severe-weather alert from the cityName, title, content, time and
 * cityId extras. The city id is parsed first so that both branches can put it into the tap intent.
 * When isMedia is false, three custom layouts show the title, city and time, with the content only
 * in the big one. Otherwise, NotifyMediaConstructor shows the title and content over a fixed alarm
 * background.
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

class SeverePush(pushData: PushData) : NotifyBase(pushData) {
    override suspend fun buildNotification(): Notification {
        // Each text extra falls back to an empty string when missing or null, so every text view
        // below always receives a value.
        val cityName = extras["cityName"] ?: ""
        val title = extras["title"] ?: ""
        val content = extras["content"] ?: ""
        val time = extras["time"] ?: ""
        var cityId = 0
        // toInt throws on text such as "abc" or on a number beyond Int range like "3000000000",
        // and a non-String cityId throws when read. All of these are caught, so "12" gives 12 and
        // anything else gives 0.
        try {
            cityId = extras["cityId"]?.toInt() ?: 0
        } catch (_: Exception) {
            // a malformed city id keeps the default of 0
        }
        if (!isMedia) {
            val smallRemote = RemoteViewsHolder(R.layout.notify_severe_64) {
                it.setTextViewText(R.id.tv_name, title)
                it.setTextViewText(R.id.tv_city, cityName)
                it.setTextViewText(R.id.tv_time, time)
            }
            val expendRemote = RemoteViewsHolder(R.layout.notify_severe_48) {
                it.setTextViewText(R.id.tv_name, title)
                it.setTextViewText(R.id.tv_city, cityName)
                it.setTextViewText(R.id.tv_time, time)
            }
            val bigRemote = RemoteViewsHolder(R.layout.notify_severe_big) {
                it.setTextViewText(R.id.tv_name, title)
                // Only the big layout shows the alert content, in tv_subname; the two smaller
                // layouts leave it out.
                it.setTextViewText(R.id.tv_subname, content)
                it.setTextViewText(R.id.tv_city, cityName)
                it.setTextViewText(R.id.tv_time, time)
            }
            val builder = NotificationBuilder(
                channelId,
                R.drawable.svg_ic_notify,
                smallRemote,
                expendRemote,
                bigRemote,
                contentIntent = NotificationAction(
                    smallIcon,
                    MainActivity.buildNotifyIntent(notifyId, isLock, cityId)
                ),
                title = title,
                configurer = configureBuilder(),
            )
            return builder.build()
        } else {
            // Besides the parsed cityId, this intent also gets true and the pushType, which the
            // custom-view branch does not pass.
            val tapIntent = MainActivity.buildNotifyIntent(
                notifyId,
                isLock,
                cityId,
                true,
                pushType,
            )
            // Only title and content are passed here, so time and cityName do not appear in the
            // media style.
            val builder = NotifyMediaConstructor(
                channelId,
                R.drawable.svg_ic_notify,
                pushType,
                title,
                content,
                R.drawable.bg_push_alarm,
                NotificationAction(smallIcon, tapIntent)
            )
            return builder.build()
        }
    }
}
