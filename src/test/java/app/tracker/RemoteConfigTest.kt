/*
 * Tests that fetched Remote Config values are forwarded to Dart on DataSyncTask.sendRemoteConfig.
 * It also checks that behavior_id_blacklist, a JSON array of event names, keeps those events from
 * Firebase Analytics. The test fills the fake server template, which tearDown clears so values do
 * not leak into other tests. It then initializes RemoteConfig and polls the main looper for up to
 * five seconds until Dart's handler receives the values.
 */
package app.tracker

import android.os.Looper
import app.nativemain.NativeUpApiSetup
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.zalritor.wtradar.WTFlutterEngine
import com.zalritor.wtradar.freeEngineLock
import io.flutter.plugin.common.BasicMessageChannel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RemoteConfigTest {

    @After
    fun tearDown() = FirebaseRemoteConfig.serverTemplate.clear()

    @Test
    fun valuesReachDartAndBlacklistStopsEvents() {
        val dart = WTFlutterEngine.getEngine()!!.dartExecutor.dartMessenger
        val codec = NativeUpApiSetup.getCodec()
        var sent: Any? = null
        BasicMessageChannel(dart, "dev.flutter.pigeon.DataSyncTask.sendRemoteConfig", codec)
            .setMessageHandler { message, reply -> sent = message; reply.reply(null) }
        BasicMessageChannel(dart, "dev.flutter.pigeon.NativeMainApi.ready", codec).send(null)
        FirebaseRemoteConfig.serverTemplate.putAll(mapOf("behavior_id_blacklist" to """["rc_blocked"]""", "radar_layer" to "rain"))

        freeEngineLock()
        RemoteConfig.initialize()
        val end = System.currentTimeMillis() + 5000
        while (sent == null && System.currentTimeMillis() < end) shadowOf(Looper.getMainLooper()).idle()
        // The values arrive as one map wrapped in a one-element argument list.
        assertEquals(listOf(mapOf("behavior_id_blacklist" to """["rc_blocked"]""", "radar_layer" to "rain")), sent)

        Analytics.track("rc_blocked")
        // The allowed event shows that logging itself still works, so the missing blocked event is
        // due to the blacklist.
        Analytics.track("rc_allowed")
        val logged = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).events.map { it.name }
        assertFalse("rc_blocked" in logged)
        assertTrue("rc_allowed" in logged)
    }
}
