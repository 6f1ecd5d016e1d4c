package timetick

import android.app.AlarmManager
import android.content.Intent
import android.os.Looper
import app.nativemain.NativeUpApiSetup
import com.zalritor.wtradar.WTFlutterEngine
import io.flutter.plugin.common.BasicMessageChannel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TimeTickAlarmTest {

    @Test
    fun alarmAndSystemTicksReachDart() {
        val app = RuntimeEnvironment.getApplication()
        val dart = WTFlutterEngine.getEngine()!!.dartExecutor.dartMessenger
        var ticks = 0
        BasicMessageChannel(dart, "dev.flutter.pigeon.DataSyncTask.notifyTimeTick", NativeUpApiSetup.getCodec())
            .setMessageHandler { _, reply -> ticks++; reply.reply(null) }
        BasicMessageChannel(dart, "dev.flutter.pigeon.NativeMainApi.ready", NativeUpApiSetup.getCodec()).send(null)
        shadowOf(Looper.getMainLooper()).idle()

        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        val alarm = alarms.scheduledAlarms.single { it.tag == "TimeTickAlarm" }
        assertEquals(0L, alarm.triggerAtMs % 60_000L)
        alarms.fireAlarm(alarm)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, ticks)
        // The next minute is scheduled.
        assertEquals(1, alarms.scheduledAlarms.count { it.tag == "TimeTickAlarm" })

        app.sendBroadcast(Intent(Intent.ACTION_TIME_TICK))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, ticks)
    }
}
