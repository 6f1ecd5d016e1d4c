/*
 * Runs the app's start once from end to end and prints what happens instead of asserting. It sets
 * the report server address and answers Dart's notifyForeground and syncWidget calls. It launches
 * MainActivity, sends ready and a handlePush, and waits for the posted notification and a drawn
 * widget. After the activity stops, it waits for the server to receive register and launch events.
 * waitFor returns quietly on timeout, so a step that does not happen shows only in the printed
 * output.
 */
package example

import android.app.NotificationManager
import android.appwidget.AppWidgetManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import app.ads2.EventKeys
import app.nativemain.NativeUpApiSetup
import app.nativemain.PigeonSupport
import com.daily.forecast.weather.radar.R
import com.zalritor.wtradar.MainActivity
import com.zalritor.wtradar.WTFlutterEngine
import com.zalritor.wtradar.desktopwidget.provider.DesktopWidgetStyle1Provider
import io.flutter.plugin.common.BasicMessageChannel
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import reportserver.ReportServer
import v4.PrefsStore
import java.time.Duration

/**
 * The start: Robolectric creates MyApplication from the manifest and launches MainActivity through
 * the launcher intent; then this plays the Dart side for one round over the engine's messenger, with
 * the report server's replacement on loopback. Run: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * idleFor both runs due messages and moves Robolectric's clock forward, so delayed posts in
     * the app fire during waits.
     */
    private val looper = shadowOf(Looper.getMainLooper())

    /**
     * Every channel uses NativeUpApiSetup's codec, so PushData and WidgetData travel in their
     * pigeon form.
     */
    private fun channel(name: String) = BasicMessageChannel(
        WTFlutterEngine.getEngine()!!.dartExecutor.dartMessenger, "dev.flutter.pigeon.$name", NativeUpApiSetup.getCodec())

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The app does part of its work on background threads, then on the main looper. */
    private fun waitFor(done: () -> Boolean) {
        // Up to 300 rounds, each giving 50 ms of looper time and 10 ms of real sleep: 15 s of
        // clock time for delayed posts, about 3 s of real time for background threads.
        for (i in 0 until 300) {
            looper.idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(10)
        }
    }

    @Test
    fun start() {
        // Shows whether MyApplication's start left a cached engine.
        println("app: ${app.javaClass.name} started, engine cached: ${WTFlutterEngine.getEngine() != null}")
        // The app's report server setting (key_server) points at the replacement on this machine.
        val server = ReportServer(app.resources.getInteger(R.integer.report_app_id), app.getString(R.string.report_app_key))
        // start() gives the address, which is stored under key_server before the activity
        // launches.
        PrefsStore.putString("key_server", server.start())
        println("report server: ${server.url()}")
        // Dart answers the app's calls.
        channel("DataSyncTask.notifyForeground").setMessageHandler { m, reply -> println("dart <- notifyForeground $m"); reply.reply(null) }
        // syncWidget replies with a WidgetData whose cityName "Oslo" is what the widget wait below
        // looks for.
        channel("DataSyncTask.syncWidget").setMessageHandler { m, reply ->
            println("dart <- syncWidget $m")
            reply.reply(PigeonSupport.WidgetData().apply {
                params = mapOf("cityName" to "Oslo", "curTemp" to "12", "curTempUnit" to "°C", "weatherCodeDesc" to "Cloudy")
                // Long values, because pigeon carries integers as 64-bit.
                requestCode = 1L; targetId = 0L
            })
        }

        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // setup() takes the activity through create, start and resume until it is visible.
        val main = Robolectric.buildActivity(MainActivity::class.java, launcher).setup()
        val activity = main.get()
        println("launcher: ${activity.javaClass.name} running=${MainActivity.isRunning()}")

        // ready is sent after the launch; the 100 ms idle lets its reply and the calls that follow
        // it run.
        channel("NativeMainApi.ready").send(null) { println("dart -> ready, answer $it") }
        looper.idleFor(Duration.ofMillis(100))

        val push = PigeonSupport.PushData().apply {
            notifyId = 2L; key = "nocity"; pushType = 102L; channelId = "push"; smallIcon = 1L; largeIcon = 0L
            isLock = false; isMedia = false; extras = mapOf("strName" to "No city yet", "strSubName" to "Add a city")
        }
        // The push goes in an ArrayList because pigeon sends a call's arguments as a list.
        channel("NativeMainApi.handlePush").send(arrayListOf(push)) { println("dart -> handlePush(notifyId 2), answer $it") }
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // Posting may happen off the main thread, so the test polls until the notification manager
        // holds at least one notification.
        waitFor { notifications.allNotifications.isNotEmpty() }
        notifications.allNotifications.forEach {
            println("app posted notification on channel ${it.channelId}: ${texts(it.contentView.apply(app, FrameLayout(app)))}")
        }

        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        // createWidget runs the provider's update with the style1 layout, and the test then waits
        // until "Oslo" from the syncWidget reply shows in the widget.
        val widgetId = widgets.createWidget(DesktopWidgetStyle1Provider::class.java, R.layout.desktop_widget_style1)
        waitFor { "Oslo" in texts(widgets.getViewFor(widgetId)) }
        println("app drew widget $widgetId: ${texts(widgets.getViewFor(widgetId))}")

        // Leaving the app sends what is still queued.
        main.pause().stop()
        // A lambda, so each check reads the server's items anew.
        val types = { server.items().map { it[EventKeys.eventKey]?.asString } }
        // Both register and launch must have arrived, each found by its EventKeys.eventKey field.
        waitFor { "register" in types() && "launch" in types() }
        server.items().forEach { println("report server received: ${it[EventKeys.eventKey]?.asString} ${it[EventKeys.formatKey]?.asString ?: ""}") }
        // Stops the server only after its items are printed.
        server.stop()
    }
}
