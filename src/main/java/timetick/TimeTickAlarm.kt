package timetick

import android.app.AlarmManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import app.timetick.TimeTickReceiver
import app.util.DeviceUtils

/**
 * Schedules the minute tick with AlarmManager: each alarm fires just after the next whole minute
 * (main thread), hands the tick to TimeTickReceiver, which forwards it to Dart, and schedules the
 * next. A minute the system's ACTION_TIME_TICK has already brought to Dart is not handed on again.
 */
class TimeTickAlarm {

    private val receiver = TimeTickReceiver()
    private var watching = false
    private var systemMinute = -1L
    private val systemTick = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            systemMinute = System.currentTimeMillis() / 60_000L
        }
    }

    fun schedule(context: Context) {
        // The alarm listener exists from API 24; below it only the runtime ACTION_TIME_TICK receiver ticks.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return
        val appContext = context.applicationContext
        if (!watching) {
            watching = true
            DeviceUtils.registerReceiverCompat(appContext, systemTick, IntentFilter(Intent.ACTION_TIME_TICK))
        }
        val alarmManager = appContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val now = System.currentTimeMillis()
        // A second after the minute, so the system's tick for that minute comes first.
        alarmManager.set(AlarmManager.RTC, now - now % 60_000L + 61_000L, "TimeTickAlarm", {
            if (System.currentTimeMillis() / 60_000L != systemMinute) {
                receiver.onReceive(appContext, Intent(Intent.ACTION_TIME_TICK))
            }
            schedule(appContext)
        }, null)
    }
}
