package app.ads2

import analytics.RegisterEvent
import analytics.ReportEvent
import android.app.Activity
import android.os.Looper
import app.nativemain.NativeUpApiSetup
import app.tracker.Analytics
import com.daily.forecast.weather.radar.R
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.JsonObject
import com.zalritor.wtradar.WTFlutterEngine
import com.zalritor.wtradar.tracked
import io.flutter.plugin.common.BasicMessageChannel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import reportserver.ReportServer
import v4.PrefsStore

@RunWith(RobolectricTestRunner::class)
class ReportUploadTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = ReportServer(app.resources.getInteger(R.integer.report_app_id), app.getString(R.string.report_app_key))

    @Before
    fun setUp() {
        // The app's server setting, as README names it.
        PrefsStore.putString("key_server", server.start())
        // Robolectric keeps the SDK's statics from earlier tests; the prefs are new, so this is a fresh install.
        RegisterEvent.registered = false
        ReportEvent.reportedEvents.clear()
        dart("dev.flutter.pigeon.NativeMainApi.ready", null)
    }

    @After
    fun tearDown() = server.stop()

    private fun dart(channel: String, message: Any?) = BasicMessageChannel(WTFlutterEngine.getEngine()!!.dartExecutor.dartMessenger,
        channel, NativeUpApiSetup.getCodec()).send(message)

    private fun type(t: String) = { o: JsonObject -> o[EventKeys.eventKey]?.asString == t }

    // Waits (bounded) for an item to reach the server, running the main looper meanwhile.
    private fun await(match: (JsonObject) -> Boolean, ms: Long = 15000): JsonObject {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            server.awaitItem(match, 50)?.let { return it }
        }
        throw AssertionError("not uploaded")
    }

    @Test
    fun freshStartRegistersThenUploadsTrackedEvents() {
        // The first activity of a fresh install starts auto reporting: register + install go first.
        Robolectric.buildActivity(Activity::class.java).setup()
        await(type("register"))
        await(type("install"))
        assertTrue(RegisterEvent.isRegistered())
        // Queued events follow in later, also signed, batches: here the flush when the app goes to the background.
        val uploads = server.accepted()
        Analytics.trackEvent("upload_check", mapOf("n" to 1))
        UpReportAPI.instance.onToBackground()
        val tracked = await({ it[EventKeys.formatKey]?.asString == "upload_check" })
        assertEquals(EventKeys.CLIENT_BEHAVIOR, tracked[EventKeys.eventKey].asString)
        assertEquals(1, tracked["n"].asInt)
        assertTrue(server.accepted() > uploads)
    }

    @Test
    fun signUpCarriesTheAppVersion() {
        // The sign-up is logged once a process, after the identity lookup: in this test or an earlier one.
        Robolectric.buildActivity(Activity::class.java).setup()
        assertTrue(tracked("SIGN_UP"))
        val signUp = FirebaseAnalytics.getInstance(app).events.first { it.name == "SIGN_UP" }
        assertEquals("1.0", signUp.params.getString("version"))
    }

    @Test
    fun failedUploadKeepsEventsAndRetries() {
        server.failNext(1)
        Robolectric.buildActivity(Activity::class.java).setup()
        await(type("register"))
    }

    @Test
    fun dartAdCallsBecomeAdTrackerReports() {
        Robolectric.buildActivity(Activity::class.java).setup()
        val unit = "unit-${System.nanoTime()}"
        fun up(method: String, vararg args: Any) = dart("dev.flutter.pigeon.NativeUpApi.$method", arrayListOf(*args))
        up("onAdClick", 7, 4, 1, 2, unit, 20, "max", 150, 3)
        up("onAdErrorClick", 7, 4, 1, 2, unit, 20, "max", 5)
        up("onAdShowClick", 7, 4, 1, 2, unit, 20, "max", 2)
        up("onPingBack", 7, 4, 2, 0, unit, 20, "0.5-1", 0.75, 1, "applovin")
        up("onShowResult", 7, 4, 2, 0, unit, 20, "0.5-1", 0.75, 1, "applovin")
        UpReportAPI.instance.onToBackground()
        val mine = { t: String -> await({ type(t)(it) && it[Variant.Item022.key]?.asString == unit }) }
        val click = mine("ad_click")
        // adid, appid (backfill network), ad_code (format), ad_cache, app_origin (primary network), ev, iseCPM, ps
        assertEquals(listOf(7, 4, AdTracker.AdFormat.Banner.code, 2, 20, "max", 150, 3),
            listOf(Variant.Item031, Variant.Item039, Variant.Item011, Variant.Item036, Variant.Item021, Variant.Item060,
                Variant.Item065, Variant.Item111).map { click[it.key].let { v -> if (v.asJsonPrimitive.isNumber) v.asInt else v.asString } })
        assertEquals(5, mine("ad_error_click")[Variant.Item112.key].asInt)
        assertEquals(2, mine("ad_show_click")[Variant.Item112.key].asInt)
        val ping = mine("ping_back_v2")
        assertEquals(listOf("0.5-1", "0.75", "1", "applovin"),
            listOf(Variant.Item046, Variant.Item042, Variant.Item113, Variant.Item060).map { ping[it.key].asString })
        assertEquals(1, mine("show_result")[Variant.Item059.key].asInt)
    }
}
