package app.nativemain

import android.app.NotificationManager
import android.os.Looper
import app.bridge.MainApiImpl
import com.zalritor.wtradar.WTFlutterEngine
import com.zalritor.wtradar.freeEngineLock
import io.flutter.plugin.common.BasicMessageChannel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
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
        var answer: Any? = "unanswered"
        channel(name).send(message) { answer = it }
        shadowOf(Looper.getMainLooper()).idle()
        return answer
    }

    @Before
    fun setUp() = freeEngineLock()

    @Test
    fun pushFromDartIsPosted() {
        val data = PigeonSupport.PushData().apply {
            notifyId = 2L; key = "k"; pushType = 102L; channelId = "ch"; smallIcon = 3L; largeIcon = 0L
            isLock = false; isMedia = false; extras = mapOf("strName" to "No city", "strSubName" to "Add one")
        }
        assertEquals(listOf(null), call("NativeMainApi.handlePush", arrayListOf(data)))
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // The notification is posted from an IO thread.
        for (i in 0 until 300) {
            if (notifications.getNotification(102) != null) break
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertNotNull(notifications.getNotification(102))
    }

    @Test
    fun toolApiAnswers() {
        assertEquals(listOf(true), call("NativeToolApi.isPackageInstalled", arrayListOf(app.packageName)))
    }

    @Test
    fun wrongShapeAnswersWithWrappedError() {
        val answer = call("NativeMainApi.handlePush", "not a list") as List<*>
        assertEquals(3, answer.size)
        assertEquals("ClassCastException", answer[1])
    }

    @Test
    fun widgetDataFromDartReachesTheCallback() {
        val asked = mutableListOf<Any?>()
        channel("DataSyncTask.syncWidget").setMessageHandler { message, reply ->
            asked += message
            reply.reply(PigeonSupport.WidgetData().apply { params = mapOf("cityName" to "Oslo"); requestCode = 4L; targetId = 2L })
        }
        MainApiImpl.isReady = true
        var data: PigeonSupport.WidgetData? = null
        runBlocking { WTFlutterEngine.getFlutterMain() }!!.syncWidget(11L) { data = it }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(listOf(11L)), asked)
        assertEquals("Oslo", data!!.params!!["cityName"])
        assertEquals(2L, data!!.targetId)
    }
}
