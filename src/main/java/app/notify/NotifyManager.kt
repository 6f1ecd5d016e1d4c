/*
 * Routes incoming pushes and reports whether notifications are turned on. handlePush maps the
 * payload's notifyId to a NotifyBase subclass, some of them with a fixed drawable, and calls its
 * notify. Ids without a branch are dropped silently, and nothing is posted for them. The two
 * checks combine stored switches from SettingsStore with a runtime permission check that applies
 * only below Android 13 (TIRAMISU).
 */
package app.notify

import android.os.Build
import app.nativemain.PigeonSupport
import app.notify2.ForeverNotify
import app.notify2.GpsErrorNotify
import app.notify2.HurricanePush
import app.notify2.IconPush
import app.notify2.NullCityPush
import app.notify2.SeverePush
import app.notify2.StyleIconPush
import app.notify2.StylePush
import app.notify2.WeatherNotification
import app.tracker.SettingsStore
import app.tracker.TrackerPermissions
import com.daily.forecast.weather.radar.R
import com.zalritor.wtradar.core.work.WTService
import p7.PermissionChecker

object NotifyManager {

    suspend fun handlePush(pushData: PigeonSupport.PushData) {
        val notifyBase = when (pushData.notifyId.toInt()) {
            1 -> {
                // For id 1 the service is started before the notification is built, so it starts
                // even if building or posting fails later.
                WTService.startUnDefaultService()
                ForeverNotify(pushData)
            }

            2 -> {
                NullCityPush(pushData)
            }

            3 -> {
                GpsErrorNotify(pushData)
            }

            4 -> {
                SeverePush(pushData)
            }

            5, 6, 20, 21 -> {
                WeatherNotification(pushData)
            }

            7, 8 -> IconPush(
                pushData,
                iconId = R.drawable.ic_push_windspeed
            )

            9 -> StyleIconPush(
                pushData,
                iconRes = R.drawable.ic_push_sunrise
            )

            10 -> StyleIconPush(
                pushData,
                iconRes = R.drawable.ic_push_sunset
            )

            11 -> IconPush(
                pushData,
                iconId = R.drawable.ic_push_earthquake
            )

            12, 13 -> IconPush(
                pushData,
                iconId = R.drawable.ic_push_rainfall,
            )

            14 -> StylePush(pushData)
            15 -> IconPush(
                pushData,
                iconId = R.drawable.ic_push_weather_change
            )

            16 -> StyleIconPush(
                pushData,
                iconRes = R.drawable.ic_push_visbility_1
            )

            17 -> StyleIconPush(
                pushData,
                iconRes = R.drawable.ic_push_warning
            )

            // Id 18 picks the icon from the extras entry "type": 0 gives btemp, 1 gives uv and 2
            // gives visibility. A missing or other value falls back to btemp, because equals on a
            // null String? returns false.
            18 -> {
                val extras: Map<String, String> = pushData.extras ?: emptyMap()
                when {
                    extras["type"].equals("0") -> {
                        StyleIconPush(
                            pushData,
                            iconRes = R.drawable.ic_push_btemp
                        )
                    }
                    extras["type"].equals("1") -> {
                        StyleIconPush(
                            pushData,
                            iconRes = R.drawable.ic_push_uv
                        )
                    }
                    extras["type"].equals("2") -> {
                        StyleIconPush(
                            pushData,
                            iconRes = R.drawable.ic_push_visbility
                        )
                    }
                    else -> {
                        StyleIconPush(
                            pushData,
                            iconRes = R.drawable.ic_push_btemp
                        )
                    }
                }
            }

            19 -> {
                HurricanePush(pushData)
            }

            else -> null
        } ?: return
        // This is reached only when a class was chosen, because unknown ids have already returned.
        notifyBase.notify()
    }

    fun isManualPermissionEnabled(): Boolean {
        // Below Android 13 the default is the current permission state. From Android 13 on the
        // default is true.
        val manualHasPermission = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            PermissionChecker.hasPermission()
        } else {
            true
        }
        // A stored value under this key overrides the default, so an explicit user choice wins
        // over the permission check.
        return SettingsStore.getBoolean("key_notify_manual_permission_switch", manualHasPermission)
    }

    fun isNotifyEnabled(): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            // Below Android 13, tracked permissions are refreshed before any switch is read.
            TrackerPermissions.refresh()
        }
        // The checks run in order and the first false ends the call: the main switch, then the
        // forever child switch, then the manual permission below Android 13 only. Both switches
        // default to on.
        if (!SettingsStore.getBoolean("key_notify_main_switch", true)) {
            return false
        }
        if (!SettingsStore.getBoolean("key_notify_child_switch_forever", true)) {
            return false
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            if (!isManualPermissionEnabled()) {
                return false
            }
        }
        return true
    }

}
