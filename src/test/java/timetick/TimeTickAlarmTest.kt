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
    fun dartGetsOneTickAMinute() {
        val app = RuntimeEnvironment.getApplication()
        val dart = WTFlutterEngine.getEngine()!!.dartExecutor.dartMessenger
        var ticks = 0
        BasicMessageChannel(dart, "dev.flutter.pigeon.DataSyncTask.notifyTimeTick", NativeUpApiSetup.getCodec())
            .setMessageHandler { _, reply -> ticks++; reply.reply(null) }
        BasicMessageChannel(dart, "dev.flutter.pigeon.NativeMainApi.ready", NativeUpApiSetup.getCodec()).send(null)
        val looper = shadowOf(Looper.getMainLooper())
        looper.idle()
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        fun fire() {
            alarms.fireAlarm(alarms.scheduledAlarms.single { it.tag == "TimeTickAlarm" })
            looper.idle()
        }

        // A minute without the system's tick: the alarm brings it, and schedules the next.
        fire()
        assertEquals(1, ticks)
        // The system ticks a minute, then the alarm comes in the same minute (the app reads the real clock).
        if (System.currentTimeMillis() % 60_000L > 58_000L) Thread.sleep(2_100L)
        app.sendBroadcast(Intent(Intent.ACTION_TIME_TICK))
        looper.idle()
        fire()
        assertEquals(2, ticks)
    }
}
