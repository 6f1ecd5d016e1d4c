/*
 * Robolectric tests that play Dart's end of the Pigeon host channels. Each call sends a message
 * over the engine's Dart messenger with the app's codec. It then idles the main looper so the host
 * handler runs and replies, and returns the decoded reply.
 */
package app.nativemain

import android.os.Looper
import com.zalritor.wtradar.WTFlutterEngine
import com.zalritor.wtradar.freeEngineLock
import io.flutter.plugin.common.BasicMessageChannel
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Dart's side of the Pigeon channels, played over the engine's messenger. */
@RunWith(RobolectricTestRunner::class)
class HostApiTest {
    private val app = RuntimeEnvironment.getApplication()
    private val dart get() = WTFlutterEngine.getEngine()!!.dartExecutor.dartMessenger

    private fun channel(name: String) = BasicMessageChannel(dart, "dev.flutter.pigeon.$name", NativeUpApiSetup.getCodec())

    /** Dart calls a host method and gets the app's answer back through the codec. */
    private fun call(name: String, message: Any?): Any? {
        // The sentinel marks a reply that never arrived, since null is itself a valid answer.
        var answer: Any? = "unanswered"
        channel(name).send(message) { answer = it }
        shadowOf(Looper.getMainLooper()).idle()
        return answer
    }

    @Before
    fun setUp() = freeEngineLock()

    @Test
    fun toolApiAnswers() {
        assertEquals(listOf(true), call("NativeToolApi.isPackageInstalled", arrayListOf(app.packageName)))
    }

    @Test
    fun wrongShapeAnswersWithWrappedError() {
        // A string where a list is expected fails the host-side cast. The failure comes back as a
        // three-item list whose second item is the exception's class name.
        val answer = call("NativeMainApi.handlePush", "not a list") as List<*>
        assertEquals(3, answer.size)
        assertEquals("ClassCastException", answer[1])
    }
}
