/*
 * Checks that an error reported by Dart through NativeUpApi.recordErr reaches Crashlytics as
 * exactly one report. The message is built from the error type and the reason, the second string
 * becomes a log line, and the type is stored under CrashReporter.exceptionKey. The JSON frame
 * strings become the throwable's stack trace.
 */
package app.tracker

import android.os.Looper
import app.nativemain.NativeUpApiSetup
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.zalritor.wtradar.WTFlutterEngine
import io.flutter.plugin.common.BasicMessageChannel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CrashReporterTest {

    @Test
    fun dartErrorReachesCrashlyticsWithItsFrames() {
        val dart = WTFlutterEngine.getEngine()!!.dartExecutor.dartMessenger
        val frames = listOf(
            """{"file":"main.dart","line":"12","class":"Home","method":"build"}""",
            """{"file":"x.dart","line":"not a number","method":"run"}""",
        )
        BasicMessageChannel(dart, "dev.flutter.pigeon.NativeUpApi.recordErr", NativeUpApiSetup.getCodec())
            .send(arrayListOf("StateError", "while building", "in build", false, null, frames))
        shadowOf(Looper.getMainLooper()).idle()

        val report = FirebaseCrashlytics.getInstance().reports.single()
        assertEquals("StateError. Error thrown in build.", report.throwable.message)
        assertEquals(listOf("while building"), report.logs)
        assertEquals("StateError", report.keys[CrashReporter.exceptionKey])
        // The frame with a line that is no number is dropped.
        assertEquals(listOf(StackTraceElement("Home", "build", "main.dart", 12)), report.throwable.stackTrace.toList())
    }
}
