/*
 * Tests that placed desktop widgets are filled from data Dart returns. Before each test, a
 * DataSyncTask.syncWidget handler records the style id it is asked for and replies with a
 * WidgetData built from the current params, request code 100 and target 2. Dart is then marked
 * ready. Each test places a widget through the AppWidgetManager shadow, polls until its view shows
 * the expected change, then inspects texts, visibility, image resources and the tap target.
 */
package app.widget2

import android.appwidget.AppWidgetManager
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextClock
import android.widget.TextView
import app.nativemain.NativeUpApiSetup
import app.nativemain.PigeonSupport
import app.tracker.WeatherIconMapper
import com.daily.forecast.weather.radar.R
import com.zalritor.wtradar.WTFlutterEngine
import com.zalritor.wtradar.freeEngineLock
import com.zalritor.wtradar.desktopwidget.provider.DesktopWidgetStyle1Provider
import com.zalritor.wtradar.desktopwidget.provider.DesktopWidgetStyle4BgProvider
import io.flutter.plugin.common.BasicMessageChannel
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DesktopWidgetBaseProviderTest {
    private val app = RuntimeEnvironment.getApplication()
    private val widgets = shadowOf(AppWidgetManager.getInstance(app))
    private val dart = WTFlutterEngine.getEngine()!!.dartExecutor.dartMessenger
    /**
     * Everything Dart was asked for is printed in the timeout message, to tell a missing request
     * from a wrong answer.
     */
    private val asked = ArrayList<Any?>()
    /**
     * The handler reads this at reply time, so a test can change it before a refresh to make Dart
     * answer differently.
     */
    private var params = mapOf<String, String>()

    private fun dartCall(method: String) =
        BasicMessageChannel(dart, "dev.flutter.pigeon.NativeMainApi.$method", NativeUpApiSetup.getCodec()).send(null)

    @Before
    fun dartAnswersSyncWidget() {
        freeEngineLock()
        BasicMessageChannel(dart, "dev.flutter.pigeon.DataSyncTask.syncWidget", NativeUpApiSetup.getCodec())
            .setMessageHandler { styleId, reply ->
                asked.add(styleId)
                // targetId 2 matches the cityIndex of 2 that the first test expects in the started
                // activity.
                reply.reply(PigeonSupport.WidgetData().also { it.params = params; it.requestCode = 100L; it.targetId = 2L })
            }
        dartCall("ready")
    }

    /** The update hops to a background dispatcher and back, so wait for the widget to change. */
    private fun settle(id: Int, done: (View) -> Boolean): View {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            // Both steps are needed. Advancing the clock runs posted main-thread work, and the
            // real sleep lets the background dispatcher finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            if (done(widgets.getViewFor(id))) return widgets.getViewFor(id)
            Thread.sleep(10)
        }
        throw AssertionError("widget $id not updated; Dart asked $asked")
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    private fun View.image(id: Int) = shadowOf(findViewById<ImageView>(id).drawable).createdFromResId

    @Test
    fun dartAnswerFillsThePlacedWidget() {
        params = mapOf("cityTimezone" to "Asia/Tokyo", "cityName" to "Osaka", "cityIsLoc" to "1", "curTemp" to "23",
            "curTempUnit" to "°C", "curCode" to "sunny", "size" to "2", "alert" to "Heat")
        val id = widgets.createWidget(DesktopWidgetStyle1Provider::class.java, R.layout.desktop_widget_style1)
        val view = settle(id) { it.text(R.id.tv_city) == "Osaka" }
        // The Style1 provider asks Dart for style id 11, sent as a one-element list.
        assertEquals("[11]", asked.single().toString())
        assertEquals(listOf("23°C", "Heat"), listOf(view.text(R.id.tv_weather_degree), view.text(R.id.tv_warning)))
        assertEquals(listOf(true, true), listOf(view.shown(R.id.iv_loc), view.shown(R.id.iv_warning)))
        assertEquals("Asia/Tokyo", view.findViewById<TextClock>(R.id.tc_time2).timeZone)
        assertEquals(WeatherIconMapper.getIconRes("sunny", false), view.image(R.id.iv_weather_icon))
        // Two alerts: the alert row opens the warnings (selDate 1) of city 2.
        view.findViewById<View>(R.id.lly_warning).performClick()
        val main = shadowOf(app).nextStartedActivity
        assertEquals(listOf(2, 1), listOf(main.getIntExtra("cityIndex", -1), main.getIntExtra("selDate", -1)))
    }

    @Test
    fun bgProviderSetsBackgroundAndManualRefreshUpdatesIt() {
        params = mapOf("weatherBgId" to "3", "size" to "many")
        val id = widgets.createWidget(DesktopWidgetStyle4BgProvider::class.java, R.layout.desktop_widget_style4)
        var view = settle(id) { it.shown(R.id.iv_bg1) }
        assertEquals(WeatherIconMapper.getInfo(3)!!.bg1Res, view.image(R.id.iv_bg1))
        // With size "many", the warning icon stays hidden.
        assertEquals(false, view.shown(R.id.iv_warning))
        params = mapOf("weatherBgId" to "1")
        // This refresh asks Dart again, and Dart now replies with the new params.
        dartCall("sendUpdateBroadcasts")
        view = settle(id) { !it.shown(R.id.iv_bg1) }
        // Id 3 fills iv_bg1 from bg1Res. After the switch to 1, iv_bg1 is hidden and iv_bg shows
        // bgRes.
        assertEquals(WeatherIconMapper.getInfo(1)!!.bgRes, view.image(R.id.iv_bg))
    }
}
