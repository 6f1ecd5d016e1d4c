/*
 * Follows WTService from the app's own start. It finds the start intent the app sent, runs the
 * service with it, and checks the foreground card's id, channel and title. It then sends the stop
 * broadcast and checks that the service left the foreground, stopped itself and removed
 * notification 50100. Last, it creates and destroys a service while ProcessUtils reports a process
 * other than the main one.
 */
package com.zalritor.wtradar.core.work

import android.app.NotificationManager
import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView
import app.util.ProcessUtils
import com.daily.forecast.weather.radar.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WTServiceTest {

    @Test
    fun appStartsServiceWhichShowsTheCardUntilTheStopBroadcast() {
        val app = RuntimeEnvironment.getApplication()
        // Notifications are enabled by default, so the app's start (WorkHelper.start) started the service.
        val intent = generateSequence { shadowOf(app).nextStartedService }
            .first { it.component?.className == WTService::class.java.name }
        // create() and then startCommand with flags 0 and startId 1 run the service as the system
        // would for that intent.
        val service = Robolectric.buildService(WTService::class.java, intent).create().startCommand(0, 1).get()
        val card = shadowOf(service).lastForegroundNotification
        assertEquals(50100, shadowOf(service).lastForegroundNotificationId)
        assertEquals("channel_forever", card.channelId)
        // The card uses custom RemoteViews; inflating them into a FrameLayout lets the title
        // TextView be read.
        val title = card.contentView.apply(app, FrameLayout(app)).findViewById<TextView>(R.id.tv_title)
        assertEquals(app.getString(R.string.weather_app_name), title.text.toString())

        // The broadcast is delivered on the main looper, so the looper is idled before the checks.
        WTService.sendStopBroadcast()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shadowOf(service).isForegroundStopped)
        assertTrue(shadowOf(service).isStoppedBySelf)
        // Notification 50100 must be gone from NotificationManager too, not only out of the
        // foreground.
        assertNull(shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(50100))

        // Outside the main process no stop receiver is registered, so destroy unregisters none.
        ProcessUtils.cachedIsMainProcess = false
        Robolectric.buildService(WTService::class.java).create().destroy()
        // Set to null after the destroy, so the forced false does not carry over into later tests.
        ProcessUtils.cachedIsMainProcess = null
    }
}
