/*
 * Tests widget pinning requested from Dart. The dart helper sends a NativeMainApi call over the
 * engine messenger, idles the main looper so the handler replies, and unwraps the first element of
 * the reply list. With pin requests enabled on the AppWidgetManager shadow, argument 99 pins
 * nothing, while 41 leaves exactly one DesktopWidgetStyle4Provider widget.
 */
package app.widget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.os.Looper
import app.nativemain.NativeUpApiSetup
import com.zalritor.wtradar.WTFlutterEngine
import com.zalritor.wtradar.desktopwidget.provider.DesktopWidgetStyle4Provider
import io.flutter.plugin.common.BasicMessageChannel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DesktopWidgetUtilsTest {
    /** Plays Dart calling NativeMainApi.<method>(arg) and returns the reply's result. */
    private fun dart(method: String, arg: Any? = null): Any? {
        var result: Any? = null
        BasicMessageChannel(WTFlutterEngine.getEngine()!!.dartExecutor.dartMessenger,
            "dev.flutter.pigeon.NativeMainApi.$method", NativeUpApiSetup.getCodec())
            .send(if (arg == null) null else arrayListOf(arg)) { result = (it as List<*>).firstOrNull() }
        shadowOf(Looper.getMainLooper()).idle()
        return result
    }

    @Test
    fun pinRequestPinsOnlyAKnownStyle() {
        val app = RuntimeEnvironment.getApplication()
        val manager = AppWidgetManager.getInstance(app)
        shadowOf(manager).setRequestPinAppWidgetSupported(true)
        dart("requestPinWidget", 99L)
        assertEquals(false, dart("hasAnyWidgets"))
        dart("requestPinWidget", 41L)
        assertEquals(true, dart("hasAnyWidgets"))
        assertEquals(1, manager.getAppWidgetIds(ComponentName(app, DesktopWidgetStyle4Provider::class.java)).size)
    }
}
