/*
 * Checks that the periodic RunningWorker, enqueued by the app's start, logs wake_work and is still
 * ENQUEUED afterwards, and that starting MainActivity then logs wake_end_work. The test first
 * sends NativeMainApi.ready as Dart would, so getFlutterMain's polling can end. It then idles the
 * main looper so the start-up block runs, and reads WorkManager's record by tag.
 */
package app.work

import android.os.Looper
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.nativemain.NativeUpApiSetup
import com.google.firebase.analytics.FirebaseAnalytics
import com.zalritor.wtradar.MainActivity
import com.zalritor.wtradar.WTFlutterEngine
import com.zalritor.wtradar.core.work.RunningWorker
import io.flutter.plugin.common.BasicMessageChannel
import com.zalritor.wtradar.tracked
import org.junit.Assert.assertEquals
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
@Config(instrumentedPackages = ["com.zalritor.wtradar", "app.work"])
class WorkSchedulerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val events = FirebaseAnalytics.getInstance(app).events

    @Test
    fun periodicWorkerRunStartsWakeSequenceUntilForeground() {
        // Clearing first means only events logged from here on can satisfy tracked().
        events.clear()
        // The message goes out with NativeUpApiSetup's codec and no reply callback, so nothing
        // waits on Dart's answer.
        BasicMessageChannel(WTFlutterEngine.getEngine()!!.dartExecutor.dartMessenger,
            "dev.flutter.pigeon.NativeMainApi.ready", NativeUpApiSetup.getCodec()).send(null)
        // The start-up block after onCreate enqueues the work; WorkManager runs it at once. (getFlutterMain polls
        // every 50 ms until Dart is ready.)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // Cancelled entries under the tag are skipped, and single() fails on zero or several live
        // entries, so a duplicate enqueue fails here.
        val work = WorkManager.getInstance(app).getWorkInfosByTag("RunningWorker").get()
            .single { it.state != WorkInfo.State.CANCELLED }
        assertTrue(RunningWorker::class.java.name in work.tags)
        assertTrue(tracked("wake_work"))
        // A periodic request goes back to ENQUEUED after each run, so this state shows the run
        // ended and the next one is scheduled.
        assertEquals(WorkInfo.State.ENQUEUED, WorkManager.getInstance(app).getWorkInfoById(work.id).get().state)

        // Bringing MainActivity up ends the wake sequence, and one second of polling is enough for
        // wake_end_work.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertTrue(tracked("wake_end_work", seconds = 1))
    }
}
