/*
 * Checks FMService from two sides. A push received while MainActivity is in front must log
 * nothing. One received after the activity stops must log wake_fcm, and starting the activity
 * again must log wake_end_fcm. Dart's requestToken call must end with a single non-empty token
 * sent back through DataSyncTask.upload. Each test sends NativeMainApi.ready as Dart would before
 * anything waits on the engine.
 */
package com.zalritor.wtradar.core.fms

import android.content.pm.PackageInfo
import android.os.Bundle
import android.os.Looper
import app.nativemain.NativeUpApiSetup
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.RemoteMessage
import com.zalritor.wtradar.MainActivity
import com.zalritor.wtradar.WTFlutterEngine
import io.flutter.plugin.common.BasicMessageChannel
import com.zalritor.wtradar.tracked
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** App classes read Robolectric's clock, so "within 7 s of the app's start" holds while it stands still. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.zalritor.wtradar"])
class FMServiceTest {
    private val events = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).events

    @Test
    fun pushEarlyInTheBackgroundTracksWakeFcmUntilForeground() {
        BasicMessageChannel(WTFlutterEngine.getEngine()!!.dartExecutor.dartMessenger,
            "dev.flutter.pigeon.NativeMainApi.ready", NativeUpApiSetup.getCodec()).send(null)
        // getFlutterMain polls every 50 ms until Dart is ready.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val service = Robolectric.buildService(FMService::class.java).create().get()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Cleared after the activity is set up, so start-up events do not count.
        events.clear()
        service.onMessageReceived(RemoteMessage(Bundle()))
        // Four seconds of polling must find no wake_fcm, because the push arrived with the
        // activity in the foreground.
        assertFalse(tracked("wake_fcm", seconds = 4))

        // Pausing and stopping moves the app to the background; the next push must set
        // isMessageReceived and log wake_fcm.
        activity.pause().stop()
        service.onMessageReceived(RemoteMessage(Bundle()))
        assertTrue(FMService.isMessageReceived())
        assertTrue(tracked("wake_fcm"))

        // Starting the activity again ends the wake, and one second of polling is enough for
        // wake_end_fcm.
        activity.start()
        assertTrue(tracked("wake_end_fcm", seconds = 1))
    }

    @Test
    fun dartsTokenRequestIsAnsweredThroughUpload() {
        val app = RuntimeEnvironment.getApplication()
        // Registers a package under the Play services name, so the package manager reports it as
        // installed.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.google.android.gms" })
        val dart = WTFlutterEngine.getEngine()!!.dartExecutor.dartMessenger
        val uploaded = mutableListOf<Any?>()
        BasicMessageChannel(dart, "dev.flutter.pigeon.DataSyncTask.upload", NativeUpApiSetup.getCodec())
            .setMessageHandler { message, reply -> uploaded += (message as List<*>)[0]; reply.reply(null) }
        // ready goes before requestToken, and neither waits for a reply; the 100 ms idle then lets
        // the token come back through upload.
        BasicMessageChannel(dart, "dev.flutter.pigeon.NativeMainApi.ready", NativeUpApiSetup.getCodec()).send(null)
        BasicMessageChannel(dart, "dev.flutter.pigeon.NativeMainApi.requestToken", NativeUpApiSetup.getCodec()).send(null)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // single() also fails if upload was called more than once.
        assertTrue((uploaded.single() as String).isNotEmpty())
    }
}
