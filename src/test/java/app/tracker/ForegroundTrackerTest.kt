/*
 * Tests that the app's foreground state reaches Dart over DataSyncTask.notifyForeground. The test
 * installs a Dart-side handler that records the first argument of each message, marks Dart ready,
 * then drives two MainActivity instances through setup and stop. It idles the main looper after
 * each step.
 */
package app.tracker

import android.os.Looper
import app.nativemain.NativeUpApiSetup
import com.zalritor.wtradar.MainActivity
import com.zalritor.wtradar.WTFlutterEngine
import io.flutter.plugin.common.BasicMessageChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ForegroundTrackerTest {

    @Test
    fun foregroundAndBackgroundReachDart() {
        val dart = WTFlutterEngine.getEngine()!!.dartExecutor.dartMessenger
        val told = mutableListOf<Any?>()
        BasicMessageChannel(dart, "dev.flutter.pigeon.DataSyncTask.notifyForeground", NativeUpApiSetup.getCodec())
            .setMessageHandler { message, reply -> told += (message as List<*>)[0]; reply.reply(null) }
        BasicMessageChannel(dart, "dev.flutter.pigeon.NativeMainApi.ready", NativeUpApiSetup.getCodec()).send(null)

        val first = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Both activities start before the first check. The single true recorded after the first
        // stop shows that starting the second did not send foreground again.
        val second = Robolectric.buildActivity(MainActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ForegroundTracker.isForeground())
        first.pause().stop()
        shadowOf(Looper.getMainLooper()).idle()
        // Only the last activity to leave sends the app to the background.
        assertEquals(listOf<Any?>(true), told)
        second.pause().stop()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(ForegroundTracker.isForeground())
        assertEquals(listOf<Any?>(true, false), told)
    }
}
