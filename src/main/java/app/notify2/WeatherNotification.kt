/*
 * Turns a weather push payload into an Android notification, reading every value from the string
 * map extras and choosing one of two shapes by isMedia. The plain shape fills three RemoteViews
 * layouts with the same current-conditions data, adds click targets for speech, alerts and
 * settings, and hands them to NotificationBuilder. The media shape registers
 * NotifyFixedTimeMediaReceiver, builds a NotifyMediaConstructor with icon, play and close actions,
 * and stores its inputs on that receiver; both steps happen before build is called. Lock-screen
 * handling goes through createContentAction, which the plain shape passes to NotificationBuilder
 * as its configurer.
 */
package app.notify2

import android.app.Notification
import android.app.PendingIntent
import android.view.View
import androidx.core.app.NotificationCompat
import app.nativemain.PigeonSupport.PushData
import app.notify.NotifyBase
import app.notify.PendingIntentFlags
import app.tracker.Analytics
import app.tracker.WeatherIconMapper
import app.util.DeviceUtils
import com.zalritor.wtradar.MainActivity
import com.zalritor.wtradar.MyApplication
import com.zalritor.wtradar.ui.SplashActivity
import com.daily.forecast.weather.radar.R
import notification.NotificationAction
import notification.NotificationBuilder
import notification.NotifyMediaConstructor
import notification.RemoteViewsHolder

/**
 * Takes all its input from the PushData handed to NotifyBase and overrides buildNotification to
 * produce the notification.
 */
class WeatherNotification(pushData: PushData) : NotifyBase(pushData) {

    /**
     * Parses all extras up front, so the view lambdas below only capture local values. A missing
     * or non-numeric size or weatherBgId falls back to 0 instead of throwing.
     */
    override suspend fun buildNotification(): Notification {
        // Missing text extras become "" so every setTextViewText gets a non-null value. alarmDesc
        // and dayStr stay nullable.
        val todayStr = extras["todayStr"] ?: ""
        val dayStr = extras["currentTime"]
        val cityName = extras["cityName"] ?: ""
        // Flags are true only for the exact string "1"; "true", "0" or a missing key all give
        // false.
        val cityLoc = extras["cityIsLoc"]?.let { "1" == it } ?: false
        val isNight = extras["isNight"]?.let { "1" == it } ?: false
        val curTemp = extras["curTemp"] ?: ""
        val curTempUnit = extras["curTempUnit"] ?: ""
        val curCode = extras["curCode"] ?: ""
        try {
            val curIconStr = extras["curIcon"]
            if (curIconStr != null) {
                curIconStr.toInt()
            }
        } catch (e: Exception) {
        }
        // The icon resource comes from WeatherIconMapper using the condition code and the night
        // flag. The same value is used in all three layouts and as the media icon action.
        val curIcon = WeatherIconMapper.getIconRes(curCode, isNight)
        val curDesc = extras["weatherCodeDesc"] ?: ""
        val tempRange = extras["tempRange"] ?: ""
        // For example, "3" gives 3. "abc" throws NumberFormatException inside the try and gives 0,
        // and a missing key gives 0 through the elvis operator.
        val size = try {
            extras["size"]?.toInt() ?: 0
        } catch (e: Exception) {
            0
        }
        val alarmDesc = extras["alert"]
        val windSpeed = extras["windValue"] ?: ""
        val windSpeedUnit = extras["windUnit"] ?: ""
        val windSpeedGrade = extras["windName"] ?: ""
        val rainAmount = extras["rainValue"] ?: ""
        val rainAmountDesc = extras["rainName"] ?: ""
        val airQualityDesc = extras["airValue"] ?: ""
        val airName = extras["airName"] ?: ""
        val ttsSupport = extras["ttsSupport"]?.let { "1" == it } ?: false
        val ttsName = extras["ttsName"] ?: ""
        val ttsContent = extras["ttsText"] ?: ""
        val ttsLan = extras["ttsLan"] ?: ""
        val skipLockCheck = extras["accls"]?.let { "1" == it } ?: false
        // When accls is "1" the keyguard is never queried and the device counts as unlocked, so
        // createContentAction uses configureBuilder instead of the full-screen intent.
        val lock = if (skipLockCheck) false else DeviceUtils.isKeyguardLocked(MyApplication.application)
        if (!isMedia) {
            val title = todayStr
            val contentAction = createContentAction(lock)
            // Each RemoteViewsHolder is given a layout and a lambda that fills a RemoteViews for
            // it.
            val smallView = RemoteViewsHolder(R.layout.notify_fixed_time_64) { view ->
                view.setImageViewResource(R.id.iv_icon, curIcon)
                view.setTextViewText(R.id.tv_temp_desc, curDesc)
                view.setViewVisibility(R.id.iv_loc, if (cityLoc) View.VISIBLE else View.GONE)
                view.setTextViewText(R.id.tv_city, cityName)
                view.setTextViewText(R.id.tv_temp, curTemp)
                view.setTextViewText(R.id.tv_temp_unit, curTempUnit)
                view.setViewVisibility(R.id.iv_tts, if (ttsSupport) View.VISIBLE else View.GONE)
                // The number passed to createPendingIntent matches the action number given to
                // buildNotifyIntent: 3 for speech, 2 for the alarm row and 1 for settings in the
                // big layout.
                view.setOnClickPendingIntent(
                    R.id.iv_tts,
                    createPendingIntent(
                        3,
                        MainActivity.buildNotifyIntent(
                            notifyId,
                            isLock,
                            3,
                            pushType = pushType
                        )
                    )
                )
                // A size of 0 hides the alert row and shows the city row. Any other value,
                // negative included, shows the alert text, makes the row clickable and hides the
                // city row.
                if (size == 0) {
                    view.setViewVisibility(R.id.lly_alarm, View.GONE)
                } else {
                    view.setViewVisibility(R.id.lly_alarm, View.VISIBLE)
                    view.setTextViewText(R.id.tv_alarm, alarmDesc)
                    view.setOnClickPendingIntent(
                        R.id.lly_alarm,
                        createPendingIntent(
                            2,
                            MainActivity.buildNotifyIntent(
                                notifyId,
                                isLock,
                                2,
                                pushType = pushType
                            )
                        )
                    )
                }
                view.setTextViewText(R.id.tv_title, todayStr)
                view.setViewVisibility(R.id.lly_city, if (size == 0) View.VISIBLE else View.GONE)
            }
            // Sets the same fields and click targets as the 64 layout, with the same size rule for
            // the alert and city rows; only the order of the calls differs, and each call touches
            // a different view.
            val mediumView = RemoteViewsHolder(R.layout.notify_fixed_time_48) { view ->
                view.setTextViewText(R.id.tv_title, todayStr)
                view.setViewVisibility(R.id.lly_city, if (size == 0) View.VISIBLE else View.GONE)
                view.setImageViewResource(R.id.iv_icon, curIcon)
                view.setTextViewText(R.id.tv_temp_desc, curDesc)
                view.setViewVisibility(R.id.iv_loc, if (cityLoc) View.VISIBLE else View.GONE)
                view.setTextViewText(R.id.tv_city, cityName)
                view.setTextViewText(R.id.tv_temp, curTemp)
                view.setTextViewText(R.id.tv_temp_unit, curTempUnit)
                view.setViewVisibility(R.id.iv_tts, if (ttsSupport) View.VISIBLE else View.GONE)
                view.setOnClickPendingIntent(
                    R.id.iv_tts,
                    createPendingIntent(
                        3,
                        MainActivity.buildNotifyIntent(
                            notifyId,
                            isLock,
                            3,
                            pushType = pushType
                        )
                    )
                )
                if (size == 0) {
                    view.setViewVisibility(R.id.lly_alarm, View.GONE)
                } else {
                    view.setViewVisibility(R.id.lly_alarm, View.VISIBLE)
                    view.setTextViewText(R.id.tv_alarm, alarmDesc)
                    view.setOnClickPendingIntent(
                        R.id.lly_alarm,
                        createPendingIntent(
                            2,
                            MainActivity.buildNotifyIntent(
                                notifyId,
                                isLock,
                                2,
                                pushType = pushType
                            )
                        )
                    )
                }
            }
            // The big layout never sets tv_title or toggles lly_city, so those views keep whatever
            // the layout file defines.
            val bigView = RemoteViewsHolder(R.layout.notify_fixed_time_big) { view ->
                view.setImageViewResource(R.id.iv_icon, curIcon)
                view.setTextViewText(R.id.tv_temp_desc, curDesc)
                view.setViewVisibility(R.id.iv_loc, if (cityLoc) View.VISIBLE else View.GONE)
                view.setTextViewText(R.id.tv_city, cityName)
                view.setTextViewText(R.id.tv_temp, curTemp)
                view.setTextViewText(R.id.tv_temp_unit, curTempUnit)
                view.setViewVisibility(R.id.iv_tts, if (ttsSupport) View.VISIBLE else View.GONE)
                view.setOnClickPendingIntent(
                    R.id.iv_tts,
                    createPendingIntent(
                        3,
                        MainActivity.buildNotifyIntent(
                            notifyId,
                            isLock,
                            3,
                            pushType = pushType
                        )
                    )
                )

                if (size == 0) {
                    view.setViewVisibility(R.id.lly_alarm, View.GONE)
                } else {
                    view.setViewVisibility(R.id.lly_alarm, View.VISIBLE)
                    view.setTextViewText(R.id.tv_alarm, alarmDesc)
                    view.setOnClickPendingIntent(
                        R.id.lly_alarm,
                        createPendingIntent(
                            2,
                            MainActivity.buildNotifyIntent(
                                notifyId,
                                isLock,
                                2,
                                pushType = pushType
                            )
                        )
                    )
                }
                // Settings is the only target with action 1, and only this layout wires it.
                view.setOnClickPendingIntent(
                    R.id.iv_settings,
                    createPendingIntent(
                        1,
                        MainActivity.buildNotifyIntent(
                            notifyId,
                            isLock,
                            1,
                            pushType = pushType
                        )
                    )
                )
                // Wind, rain and air values arrive as preformatted strings, so missing keys show
                // as empty text.
                view.setTextViewText(R.id.tv_temp_range, tempRange)
                view.setTextViewText(R.id.tv_wind_speed_value, windSpeed)
                view.setTextViewText(R.id.tv_wind_speed_unit, windSpeedUnit)
                view.setTextViewText(R.id.tv_wind_speed_name, windSpeedGrade)
                view.setTextViewText(R.id.tv_rain_value, rainAmount)
                view.setTextViewText(R.id.tv_rain_name, rainAmountDesc)
                view.setTextViewText(R.id.tv_air_value, airQualityDesc)
                view.setTextViewText(R.id.tv_air_name, airName)

            }
            // The 64 layout goes to normalViews, 48 to android12Views and big to compactViews. Only
            // the big layout has the settings button and the wind, rain and air fields.
            val builder = NotificationBuilder(
                channelId = this.channelId,
                smallIcon = R.drawable.svg_ic_notify,
                normalViews = smallView,
                android12Views = mediumView,
                compactViews = bigView,
                contentIntent = NotificationAction(requestCode = this.smallIcon, intent = MainActivity.buildNotifyIntent(notifyId, isLock)),
                configurer = contentAction,
                title = title
            )
            return builder.build()
        } else {
            // Registers the media receiver on each media build, before the play and cancel
            // PendingIntents below are created.
            NotifyFixedTimeMediaReceiver.register(MyApplication.application)
            val weatherBgId = try {
                extras["weatherBgId"]?.toInt() ?: 0
            } catch (e: Exception) {
                0
            }
            // A missing isAlertShow compares unequal to "1", so it also counts as false.
            val upstreamAlertShow = "1" == extras["isAlertShow"]
            val weatherUI = WeatherIconMapper.getInfo(weatherBgId)
            // The title joins the city name and the day text. For example, "Oslo" and "Mon" give
            // "Oslo - Mon".
            val mediaTitle = cityName + " - " + todayStr
            // Without an upstream alert, the subtitle is the speech name in 【】 brackets followed
            // by the speech text. For example, ttsName "Rain" and ttsText "Bring an umbrella" give
            // "【Rain】Bring an umbrella". With an alert, the subtitle is the alert text, or "" if
            // alert is missing.
            val subTitle = if (!upstreamAlertShow) {
                "【$ttsName】" + ttsContent
            } else {
                alarmDesc ?: ""
            }
            // When getInfo yields null, the cloud background is used.
            val bgRes = weatherUI?.bgRes ?: R.drawable.bg_push_cloud
            // The icon action opens the app with ticker = true, the same intent as the content
            // tap. Play and close go to NotifyFixedTimeMediaReceiver with pushType and smallIcon,
            // and play also carries the speech text and language.
            val constructor = NotifyMediaConstructor(
                channelId = this.channelId,
                smallIcon = R.drawable.svg_ic_notify,
                requestCode = pushType,
                title = mediaTitle,
                subTitle = subTitle,
                iconRes = bgRes,
                contentIntentProvider = NotificationAction(
                    requestCode = this.smallIcon,
                    intent = MainActivity.buildNotifyIntent(
                        notifyId,
                        isLock,
                        ticker = true,
                        pushType = pushType
                    )
                ),
                action1 = NotificationCompat.Action(
                    curIcon,
                    "icon",
                    createPendingIntent(
                        0, MainActivity.buildNotifyIntent(
                            notifyId,
                            isLock,
                            ticker = true,
                            pushType = pushType
                        )
                    )
                ),
                action2 = NotificationCompat.Action(
                    R.drawable.svg_ic_play, "play",
                    NotifyFixedTimeMediaReceiver.createPlayIntent(
                        pushType,
                        smallIcon,
                        ttsContent,
                        ttsLan
                    )
                ),
                closeAction = NotificationCompat.Action(
                    R.drawable.svg_ic_close, "close",
                    NotifyFixedTimeMediaReceiver.createCancelIntent(pushType, smallIcon)
                )
            )
            // Overwrites a single shared field on the receiver. Only the constructor, ids and
            // speech inputs of the most recently built media notification are kept there.
            NotifyFixedTimeMediaReceiver.info = NotifyFixedTimeMediaReceiver.NotifyMediaInfo(constructor,pushType,smallIcon,ttsContent,ttsLan)
            // The event is tracked once per media notification built, before build returns.
            Analytics.track("media_audio_show")
            return constructor.build()
        }

    }

    /**
     * The result is passed as NotificationBuilder's configurer. With largeIcon 0 it returns null.
     * On a locked screen it returns a lambda that attaches a full-screen intent, and otherwise it
     * returns whatever configureBuilder gives.
     */
    fun createContentAction(screenLock: Boolean): ((NotificationCompat.Builder) -> Unit)? {
        if (largeIcon == 0) {
            return null
        }
        // largeIcon doubles as the request code. FLAG_UPDATE_CURRENT replaces the extras of a
        // matching existing PendingIntent, so the extras of a newer push reach SplashActivity.
        return if (screenLock) {
            { builder ->
                val pendingIntent = PendingIntent.getActivity(
                    MyApplication.application,
                    largeIcon,
                    SplashActivity.createIntent(notifyId, isLock, extras),
                    PendingIntentFlags.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )
                // The true argument marks the full-screen intent as high priority.
                builder.setFullScreenIntent(pendingIntent, true)
            }
        } else {
            configureBuilder()
        }
    }
}
