package timetick

import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.os.Build
import app.timetick.TimeTickReceiver

/**
 * Schedules the minute tick with AlarmManager: each alarm fires on the next whole minute (main
 * thread), hands the tick to TimeTickReceiver, which forwards it to Dart, and schedules the next.
 */
class TimeTickAlarm {

    private val receiver = TimeTickReceiver()

    fun schedule(context: Context) {
        // The alarm listener exists from API 24; below it only the runtime ACTION_TIME_TICK receiver ticks.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return
        val appContext = context.applicationContext
        val alarmManager = appContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val now = System.currentTimeMillis()
        alarmManager.set(AlarmManager.RTC, now - now % 60_000L + 60_000L, "TimeTickAlarm", {
            receiver.onReceive(appContext, Intent(Intent.ACTION_TIME_TICK))
            schedule(appContext)
        }, null)
    }
}
