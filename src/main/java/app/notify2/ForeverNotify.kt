/*
 * Builds the persistent weather notification and also controls the foreground service that carries
 * it. buildNotification reads the pushed extras and chooses between a city weather card and a
 * plain app-name card. Each layout is wrapped in a RemoteViewsHolder with a lambda that binds it,
 * and the holders go to NotificationBuilder together with a content action. Separately,
 * Controller.start registers "channel_forever" and puts the service into the foreground under id
 * 50100, and stop leaves the foreground and cancels that same id.
 */
package app.notify2

import android.app.Notification
import android.app.Service
import android.content.pm.ServiceInfo
import android.os.Build
import android.view.View
import android.widget.RemoteViews
import app.nativemain.PigeonSupport.PushData
import app.notify.NotifyBase
import app.notify.NotifyUtil
import app.tracker.WeatherIconMapper
import com.daily.forecast.weather.radar.R
import com.zalritor.wtradar.MainActivity
import com.zalritor.wtradar.MyApplication
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import notification.NotificationAction
import notification.NotificationBuilder
import notification.NotificationChannelFactory
import notification.RemoteViewsHolder

/** 常驻通知 (id 50100)——Foreground Service 通知本身也视作一条通知. */
internal class ForeverNotify(pushData: PushData) : NotifyBase(pushData) {

    override suspend fun buildNotification(): Notification {
        // Only the exact string "1" selects the city card. A missing key or any other value falls
        // through to the default card.
        return if ("1" == extras["hasCity"]) buildCityNotification() else buildDefaultNotification()
    }

    /** 有城市 → 城市天气卡片 (有预警时显示预警栏), 展开视图含逐时/每日/空气入口. 布局需含 `lly_city` / `lly_alarm`. */
    suspend fun buildCityNotification(): Notification {
        val cityName = extras["cityName"] ?: ""
        val cityIsLoc = "1" == extras["cityIsLoc"]
        val isNight = "1" == extras["isNight"]
        val curTemp = extras["curTemp"] ?: ""
        val curTempUnit = extras["curTempUnit"] ?: ""
        // curIcon 仅做解析, 图标取自 curCode
        try {
            extras["curIcon"]?.toInt()
        } catch (e: Exception) {
        }
        val iconRes = WeatherIconMapper.getIconRes(extras["curCode"] ?: "", isNight)
        val weatherCodeDesc = extras["weatherCodeDesc"] ?: ""
        val tempRange = extras["tempRange"] ?: ""
        // A missing or non-numeric size becomes 0, which every binder below treats as "no alerts".
        val size = extras["size"]?.toIntOrNull() ?: 0
        val alarm = extras["alert"]
        val strHourly = extras["strHourly"] ?: ""
        val strDaily = extras["strDaily"] ?: ""
        val strAir = extras["strAir"] ?: ""
        val strSet = extras["strSet"] // 读取但未使用

        // The small, medium and big city layouts all apply this lambda, so each of them must
        // contain these view ids.
        val headerBinder: (RemoteViews) -> Unit = { rv: RemoteViews ->
            rv.setImageViewResource(R.id.iv_icon, iconRes)
            rv.setTextViewText(R.id.tv_temp_desc, weatherCodeDesc)
            rv.setTextViewText(R.id.tv_temp_range, tempRange)
            rv.setViewVisibility(R.id.iv_loc, if (cityIsLoc) View.VISIBLE else View.GONE)
            rv.setTextViewText(R.id.tv_city, cityName)
            rv.setTextViewText(R.id.tv_temp, curTemp)
            rv.setTextViewText(R.id.tv_temp_unit, curTempUnit)
            if (size == 0) {
                rv.setViewVisibility(R.id.lly_alarm, View.GONE)
            } else {
                rv.setViewVisibility(R.id.lly_alarm, View.VISIBLE)
                rv.setTextViewText(R.id.tv_alarm, alarm)
                // The request code given to createPendingIntent matches the target given to
                // buildNotifyIntent. For example, size 3 routes the alert tap with 1, and size 1
                // routes it with 2.
                if (size > 1) {
                    rv.setOnClickPendingIntent(R.id.lly_alarm, createPendingIntent(1,
                        MainActivity.buildNotifyIntent(notifyId, isLock, 1)))
                } else {
                    rv.setOnClickPendingIntent(R.id.lly_alarm, createPendingIntent(2,
                        MainActivity.buildNotifyIntent(notifyId, isLock, 2)))
                }
            }
            rv.setOnClickPendingIntent(R.id.iv_settings, createPendingIntent(6,
                MainActivity.buildNotifyIntent(notifyId, isLock, 6)))
        }

        // Only the small and medium layouts apply this, so the big layout never changes lly_city's
        // visibility.
        val headerVisibilityBinder: (RemoteViews) -> Unit = { rv: RemoteViews ->
            // 有预警时隐藏城市块, 无预警时显示城市块.
            rv.setViewVisibility(R.id.lly_city, if (size == 0) View.VISIBLE else View.GONE)
        }

        val smallView = RemoteViewsHolder(R.layout.notify_forever_city_64,
            { headerBinder(it); headerVisibilityBinder(it) })

        val mediumView = RemoteViewsHolder(R.layout.notify_forever_city_48,
            { headerBinder(it); headerVisibilityBinder(it) })

        // The expanded layout binds the shared header, then sets the settings click again with the
        // same code 6. It also adds the hourly, daily and air entries with codes 3, 4 and 5.
        val bigView = RemoteViewsHolder(R.layout.notify_forever_city_big, { rv: RemoteViews ->
            headerBinder(rv)
            rv.setOnClickPendingIntent(R.id.iv_settings, createPendingIntent(6,
                MainActivity.buildNotifyIntent(notifyId, isLock, 6)))
            rv.setTextViewText(R.id.tv_hourly, strHourly)
            rv.setTextViewText(R.id.tv_daily, strDaily)
            rv.setTextViewText(R.id.tv_air, strAir)
            rv.setOnClickPendingIntent(R.id.lly_hourly, createPendingIntent(3,
                MainActivity.buildNotifyIntent(notifyId, isLock, 3)))
            rv.setOnClickPendingIntent(R.id.lly_daily, createPendingIntent(4,
                MainActivity.buildNotifyIntent(notifyId, isLock, 4)))
            rv.setOnClickPendingIntent(R.id.lly_air, createPendingIntent(5,
                MainActivity.buildNotifyIntent(notifyId, isLock, 5)))
        })

        // Tapping the whole card goes to target 8 when size is 0 and to target 7 when there is at
        // least one alert.
        val contentPi = NotificationAction(smallIcon, MainActivity.buildNotifyIntent(notifyId, isLock,
            if (size == 0) 8 else 7))
        // With weatherCodeDesc "Sunny" and tempRange "18~25" the title is "Sunny,18~25". If both
        // are missing, the title is just ",".
        val contentTitle = "$weatherCodeDesc,$tempRange"
        // The fifth argument is null, so only the small, medium and big holders are supplied.
        return NotificationBuilder(channelId, R.drawable.svg_ic_notify, smallView, mediumView, null, bigView, contentPi,
            ongoing = true, title = contentTitle).build()
    }

    /** 无城市 → 默认卡片, 显示应用名与标题. */
    fun buildDefaultNotification(): Notification {
        val strAppName = extras["strAppName"] ?: ""
        val strTitle = extras["strTitle"] ?: ""

                // Both default layouts show the app name as the title and force the subtitle to be
                // visible with strTitle. Both route the settings tap with code 6.
                val smallView = RemoteViewsHolder(R.layout.notify_forever_default_64, { rv: RemoteViews ->
            rv.setTextViewText(R.id.tv_title, strAppName)
            rv.setViewVisibility(R.id.tv_subtitle, View.VISIBLE)
            rv.setTextViewText(R.id.tv_subtitle, strTitle)
            rv.setOnClickPendingIntent(R.id.iv_settings, createPendingIntent(6,
                MainActivity.buildNotifyIntent(notifyId, isLock, 6)))
        })

        val mediumView = RemoteViewsHolder(R.layout.notify_forever_default_48, { rv: RemoteViews ->
            rv.setTextViewText(R.id.tv_title, strAppName)
            rv.setViewVisibility(R.id.tv_subtitle, View.VISIBLE)
            rv.setTextViewText(R.id.tv_subtitle, strTitle)
            rv.setOnClickPendingIntent(R.id.iv_settings, createPendingIntent(6,
                MainActivity.buildNotifyIntent(notifyId, isLock, 6)))
        })

        // No target argument is passed here, so tapping the card uses buildNotifyIntent's default
        // target.
        val contentPi = NotificationAction(smallIcon, MainActivity.buildNotifyIntent(notifyId, isLock))
        return NotificationBuilder(channelId, R.drawable.svg_ic_notify, smallView, mediumView, null, null, contentPi,
            ongoing = true, title = strTitle).build()
    }

    companion object Controller {

        /** 构建并启动常驻前台服务 (无城市态, id 50100). */
        fun start(service: Service) {
            // createChannel may return null, and in that case no channel is registered here.
            val channel = NotificationChannelFactory("channel_forever", false).createChannel()
            if (channel != null) NotifyUtil.createChannel(channel)
            val strAppName = MyApplication.appContext.getString(R.string.weather_app_name)
            // Only the title is bound here. The subtitle and the settings click keep whatever the
            // layouts define.
            val smallView = RemoteViewsHolder(R.layout.notify_forever_default_64,
                { rv -> rv.setTextViewText(R.id.tv_title, strAppName) })
            val mediumView = RemoteViewsHolder(R.layout.notify_forever_default_48,
                { rv -> rv.setTextViewText(R.id.tv_title, strAppName) })
            // No PushData exists at this point. The action takes the constant 60100, and the
            // intent uses notify id 1 with isLock false.
            val contentPi = NotificationAction(60100, MainActivity.buildNotifyIntent(1, false))
            val notification = NotificationBuilder("channel_forever", R.drawable.svg_ic_notify, smallView,
                mediumView, null, null, contentPi, ongoing = true).build()
            // From UPSIDE_DOWN_CAKE on, startForeground is called with an explicit service type,
            // here location. Earlier versions use the two-argument form with the same id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                service.startForeground(50100, notification,
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION)
            } else {
                service.startForeground(50100, notification)
            }
        }

        /** 移除前台服务并取消常驻通知. 取消走独立协程, 不依赖调用方作用域. */
        fun stop(service: Service) {
            // stopForeground(true) removes the notification as the service leaves the foreground,
            // and then stopSelf ends the service.
            service.stopForeground(true)
            service.stopSelf()
            // The launched job is not kept, so stop returns before the cancel runs and nothing can
            // wait for the job or cancel it.
            MainScope().launch { NotifyUtil.cancelNotification(50100) }
        }
    }
}
