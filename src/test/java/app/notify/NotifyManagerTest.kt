/*
 * Robolectric tests for notifications that Dart requests through NativeMainApi.handlePush. The
 * top-level push helper builds a PushData, sends it over the engine messenger, lets queued work
 * run with settle, and reads back what the NotificationManager shadow holds. The tests inflate
 * each notification's small and big RemoteViews into a plain FrameLayout to check texts and icons.
 * They compare the tap intent with the one MainActivity.buildNotifyIntent makes. The push, settle
 * and posted helpers are top-level so other test classes can reuse them.
 */
package app.notify

import android.app.Notification
import android.app.NotificationManager
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RemoteViews
import android.widget.TextView
import app.nativemain.NativeMainApiSetup
import app.nativemain.PigeonSupport.PushData
import app.tracker.WeatherIconMapper
import com.daily.forecast.weather.radar.R
import com.zalritor.wtradar.MainActivity
import com.zalritor.wtradar.WTFlutterEngine
import io.flutter.plugin.common.BasicMessageChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Plays Dart asking for a push; it is posted under pushType 100 + notifyId. */
fun push(id: Int, extras: Map<String, String>, media: Boolean = false): Notification? {
    val data = PushData().apply {
        // Every field is derived from the id so cases do not collide. For example, id 7 gives key
        // "k7", pushType 107, channel "ch7" and smallIcon 700.
        notifyId = id.toLong(); key = "k$id"; pushType = 100L + id; channelId = "ch$id"
        smallIcon = 100L * id; largeIcon = 0L; isLock = false; isMedia = media; setExtras(extras)
    }
    BasicMessageChannel(WTFlutterEngine.getEngine()!!.dartExecutor.dartMessenger,
        "dev.flutter.pigeon.NativeMainApi.handlePush", NativeMainApiSetup.getCodec()).send(arrayListOf(data))
    // The handler may post after delays or IO hand-offs, so reading straight after send could find
    // nothing.
    settle()
    return posted(100 + id)
}

/** Lets main-looper work, delays and IO hand-offs finish. */
fun settle() = repeat(20) {
    // Twenty rounds of 50 ms advance the looper clock by about one second of delayed main-thread
    // work. The short real sleep lets background threads hand their results back.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    Thread.sleep(5)
}

fun posted(id: Int): Notification? =
    shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)).getNotification(id)

@RunWith(RobolectricTestRunner::class)
class NotifyManagerTest {
    private val app = RuntimeEnvironment.getApplication()

    // RemoteViews.apply inflates the layout into a real View tree, so its TextViews and ImageViews
    // can be queried.
    private fun RemoteViews.inflate(): View = apply(app, FrameLayout(app))
    private fun View.text(id: Int) = findViewById<TextView>(id)!!.text.toString()
    private fun View.icon(id: Int) = shadowOf(findViewById<ImageView>(id)!!.drawable).createdFromResId
    // toUri(0) turns the saved tap intent into a string, so expected and actual intents compare as
    // plain strings.
    private fun Notification.target() = shadowOf(contentIntent).savedIntent.toUri(0)

    @Test
    fun iconCardsShowTheirIconTextsAndTarget() {
        // id -> icon; the style2 cards (IconPush, HurricanePush) also carry the push key in their tap
        val cases = listOf(
            7 to R.drawable.ic_push_windspeed, 11 to R.drawable.ic_push_earthquake, 19 to R.drawable.ic_push_tornado,
            9 to R.drawable.ic_push_sunrise, 18 to R.drawable.ic_push_uv, 14 to R.drawable.ic_push_rain,
        )
        for ((id, icon) in cases) {
            val style2 = id in listOf(7, 11, 19)
            // The prefixed and plain keys carry the same values, so the checks hold whichever key
            // a card reads.
            val n = push(id, mapOf("strName" to "Gale", "title" to "Gale", "strSubName" to "sub", "subtitle" to "sub",
                "tipdetails" to "stay in", "strBtn" to "stay in", "key" to "storm9", "type" to "1"))!!
            val small = n.contentView.inflate()
            assertEquals("$id", icon, small.icon(R.id.iv_icon))
            assertEquals("Gale", small.text(R.id.tv_name))
            assertEquals("sub", small.text(R.id.tv_subname))
            assertEquals("stay in", n.bigContentView.inflate().text(R.id.tv_details))
            val target = if (style2) MainActivity.buildNotifyIntent(id, false, targetKey = "storm9")
                else MainActivity.buildNotifyIntent(id, false)
            assertEquals(target.toUri(0), n.target())
        }
    }

    @Test
    fun nameCardsAndSevereAlert() {
        for (id in listOf(2, 3)) {
            val v = push(id, mapOf("strName" to "No city", "strSubName" to "Add one"))!!.contentView.inflate()
            assertEquals("No city", v.text(R.id.tv_name))
            assertEquals("Add one", v.text(R.id.tv_subname))
        }
        val n = push(4, mapOf("cityName" to "Oslo", "title" to "Storm", "content" to "Stay in", "time" to "10:00", "cityId" to "12"))!!
        assertEquals("Oslo", n.contentView.inflate().text(R.id.tv_city))
        assertEquals("Stay in", n.bigContentView.inflate().text(R.id.tv_subname))
        // The cityId extra "12" is expected as the third buildNotifyIntent argument of the tap.
        assertEquals(MainActivity.buildNotifyIntent(4, false, 12).toUri(0), n.target())
    }

    @Test
    fun weatherCardsShowTheForecast() {
        val forecast = mapOf("hasCity" to "1", "cityName" to "Oslo", "curTemp" to "18", "curCode" to "rain",
            "weatherCodeDesc" to "Rain", "size" to "2", "alert" to "Flood", "windValue" to "12", "todayStr" to "Mon")
        val forever = push(1, forecast)!!
        val small = forever.contentView.inflate()
        assertEquals("Oslo", small.text(R.id.tv_city))
        assertEquals(WeatherIconMapper.getIconRes("rain", false), small.icon(R.id.iv_icon))
        assertEquals("Flood", small.text(R.id.tv_alarm))
        // FLAG_ONGOING_EVENT keeps this card from being swiped away.
        assertTrue(forever.flags and Notification.FLAG_ONGOING_EVENT != 0)
        // Id 1's expected tap passes 7 as its third argument, though no extra holds 7. Id 5's tap
        // below passes none.
        assertEquals(MainActivity.buildNotifyIntent(1, false, 7).toUri(0), forever.target())

        val daily = push(5, forecast)!!
        assertEquals("18", daily.contentView.inflate().text(R.id.tv_temp))
        assertEquals("12", daily.bigContentView.inflate().text(R.id.tv_wind_speed_value))
        assertEquals(MainActivity.buildNotifyIntent(5, false).toUri(0), daily.target())
    }

    @Test
    fun mediaPushListsOnlyTheActionsItHas() {
        val n = push(19, mapOf("strName" to "Hurricane", "strSubName" to "Cat 3"), media = true)!!
        assertEquals(listOf("close"), n.actions.map { it.title.toString() })
        assertEquals(listOf(0), n.extras.getIntArray(Notification.EXTRA_COMPACT_ACTIONS)!!.toList())
        assertEquals("Hurricane", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
    }

    @Test
    fun unknownIdPostsNothing() {
        // Push reads id 122 and gets null. The active-count check also rules out a post under any
        // other id.
        assertNull(push(22, mapOf("strName" to "x")))
        assertEquals(0, app.getSystemService(NotificationManager::class.java)!!.activeNotifications.size)
    }
}
