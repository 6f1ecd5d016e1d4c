/*
 * Drives MainActivity and the cached Flutter engine from the Dart side. send() posts a pigeon
 * message on the engine's messenger and idles the main looper so the handler's reply lands before
 * it returns. The tests cover getFlutterMain waiting for Dart's ready call, and notification and
 * widget intents reaching Dart through getLaunchData and a DataSyncTask.reload call. They also
 * cover LocaleManager saving and applying a language code. setUp frees the engine lock before
 * anything runs the looper, so a poller left by an earlier test cannot block getFlutterMain here.
 */
package com.zalritor.wtradar

import android.content.Intent
import android.content.res.Configuration
import android.os.Looper
import app.bridge.MainApiImpl
import app.nativemain.NativeMainApiSetup
import app.tracker.LocaleManager
import app.tracker.SettingsStore
import io.flutter.plugin.common.BasicMessageChannel
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter rather than a stored value, so the engine is looked up on each use; the !! fails
     * the test if none is cached.
     */
    private val dart get() = WTFlutterEngine.getEngine()!!.dartExecutor.dartMessenger
    private val looper get() = shadowOf(Looper.getMainLooper())

    /**
     * Returns the reply, or the string "unanswered" if no handler replied by the time the looper
     * went idle; a null reply stays null, so the two cases can be told apart.
     */
    private fun send(method: String, message: Any? = null): Any? {
        var answer: Any? = "unanswered"
        BasicMessageChannel(dart, "dev.flutter.pigeon.$method", NativeMainApiSetup.getCodec()).send(message) { answer = it }
        looper.idle()
        return answer
    }

    /**
     * The manifest's launcher intent; the !! fails the test if the package declares none.
     */
    private fun launcher(): Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!

    @Before
    fun setUp() = freeEngineLock()

    @Test
    fun startsFromManifestAndDartReadyUnblocksGetFlutterMain() {
        assertTrue(app is MyApplication)
        // With isReady false, getFlutterMain has to keep polling, and 200 ms of looper time covers
        // several 50 ms polls that find Dart not ready.
        MainApiImpl.isReady = false
        val main = MainScope().async { WTFlutterEngine.getFlutterMain() }
        looper.idleFor(Duration.ofMillis(200))
        assertFalse(main.isCompleted)
        // Dart's ready message lets the next poll finish, so after another 100 ms the deferred
        // result must be complete and non-null.
        send("NativeMainApi.ready")
        looper.idleFor(Duration.ofMillis(100))
        assertTrue(main.isCompleted)
        assertNotNull(main.getCompleted())
    }

    @Test
    fun tapTargetReachesDart() {
        // getLaunchData replies with a list whose first element is the launch map, and its target
        // and pushType must come from this intent: 12 and 104.
        val tap = MainActivity.buildNotifyIntent(4, false, 12, pushType = 104)
        Robolectric.buildActivity(MainActivity::class.java, tap).setup()
        val data = (send("NativeMainApi.getLaunchData") as List<*>)[0] as Map<*, *>
        assertEquals(12, data["target"])
        assertEquals(104, data["pushType"])

        // A tap while the app is open: Dart is told to reload and takes the new target.
        MainApiImpl.isReady = true
        // Acts as Dart's reload handler, counting each call and replying with null.
        var reloads = 0
        BasicMessageChannel(dart, "dev.flutter.pigeon.DataSyncTask.reload", NativeMainApiSetup.getCodec())
            .setMessageHandler { _, reply -> reloads++; reply.reply(null) }
        // The activity starts plainly from the launcher and then gets the widget intent through
        // onNewIntent, so getLaunchData must now report cityIndex 3.
        val open = Robolectric.buildActivity(MainActivity::class.java, launcher()).setup()
        open.newIntent(MainActivity.buildWidgetIntent(cityIndex = 3, selDate = 1))
        looper.idle()
        assertEquals(1, reloads)
        assertEquals(3, ((send("NativeMainApi.getLaunchData") as List<*>)[0] as Map<*, *>)["cityIndex"])
    }

    @Test
    fun aTapThenARotationReachesDartOnce() {
        // With isReady set before the activity starts, the notify intent leads to one reload, and
        // the configuration change afterwards must not count as a second tap.
        MainApiImpl.isReady = true
        var reloads = 0
        BasicMessageChannel(dart, "dev.flutter.pigeon.DataSyncTask.reload", NativeMainApiSetup.getCodec())
            .setMessageHandler { _, reply -> reloads++; reply.reply(null) }
        val open = Robolectric.buildActivity(MainActivity::class.java, MainActivity.buildNotifyIntent(4, false, 12)).setup()
        looper.idle()
        open.configurationChange(Configuration(app.resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE })
        looper.idle()
        assertEquals(1, reloads)
    }

    /** A first start saves the app code for the system's Chinese: zh-HK reads as zh_TW, zh-CN stays zh_CN. */
    @Test
    fun chineseIsSavedWithItsRegion() {
        // The stored language is kept and written back in finally, so the value other tests see is
        // unchanged.
        val saved = SettingsStore.getString("language")
        try {
            for ((system, code) in listOf(Locale("zh", "HK") to "zh_TW", Locale("zh", "CN") to "zh_CN")) {
                // Clearing the key makes each pass look like a first start; Locale.setDefault sets
                // what the app reads as the system language.
                SettingsStore.putString("language", null)
                Locale.setDefault(system)
                LocaleManager.applySavedLanguage(app)
                assertEquals(code, SettingsStore.getString("language"))
            }
        } finally {
            SettingsStore.putString("language", saved)
        }
    }

    @Test
    fun savedLanguageIsAppliedAtStart() {
        val saved = SettingsStore.getString("language")
        try {
            SettingsStore.putString("language", null)
            Locale.setDefault(Locale("ko", "KR"))
            LocaleManager.applySavedLanguage(app)
            // Korean is saved as "kr", yet the activity's configuration must carry the language
            // "ko": the stored code and the applied locale differ.
            assertEquals("kr", SettingsStore.getString("language"))
            val activity = Robolectric.buildActivity(MainActivity::class.java, launcher()).setup().get()
            assertEquals("ko", activity.resources.configuration.locales[0].language)
        } finally {
            SettingsStore.putString("language", saved)
        }
    }
}
