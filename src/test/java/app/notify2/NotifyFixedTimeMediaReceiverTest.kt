package app.notify2

import android.app.Notification
import android.speech.tts.TextToSpeech
import app.notify.posted
import app.notify.push
import app.notify.settle
import app.tts.TtsHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech

@RunWith(RobolectricTestRunner::class)
class NotifyFixedTimeMediaReceiverTest {
    private val forecast = mapOf("cityName" to "Oslo", "todayStr" to "Mon", "ttsName" to "Daily",
        "ttsText" to "Sunny today", "ttsLan" to "en", "curCode" to "sunny")

    private fun tap(title: String) {
        posted(106)!!.actions.single { it.title == title }.actionIntent.send()
        settle()
    }

    @Test
    fun playSpeaksStopStopsCloseMutesAndRemoves() {
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        tts.onInitListener.onInit(TextToSpeech.SUCCESS) // the device's speech engine is ready
        val shown = push(6, forecast, media = true)!!
        assertEquals(listOf("icon", "play", "close"), shown.actions.map { it.title.toString() })
        assertEquals("Oslo - Mon", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString())

        // A tap with nothing to say is dropped and must not block the next one.
        NotifyFixedTimeMediaReceiver.createPlayIntent(106, 9, "", "en").send()
        settle()
        // A listener that removes itself when told must not keep the next one from being told.
        var told = 0
        TtsHelper.addListener(object : TtsHelper.TtsListener {
            override fun onCompletion() = TtsHelper.removeListener(this)
            override fun onCancel() {}
            override fun onError(message: String) {}
        })
        TtsHelper.addListener(object : TtsHelper.TtsListener {
            override fun onCompletion() { told++ }
            override fun onCancel() {}
            override fun onError(message: String) {}
        })
        val session = shown.extras.get(Notification.EXTRA_MEDIA_SESSION)
        tap("play")
        assertEquals("Sunny today\nSunny today", tts.lastSpokenText)
        assertEquals(1, told)
        // The rebuilt notification keeps the first one's media session.
        assertEquals(session!!, posted(106)!!.extras.get(Notification.EXTRA_MEDIA_SESSION))
        // The sandbox's speech ends at once (play is back), so stop is sent as its action sends it.
        NotifyFixedTimeMediaReceiver.createStopIntent(106, 600, "Sunny today", "en").send()
        settle()
        assertTrue(tts.isStopped)
        tap("close")
        assertNull(posted(106))
        NotifyFixedTimeMediaReceiver.createPlayIntent(106, 600, "Sunny today", "en").send()
        settle()
        assertNull(posted(106)) // muted: nothing is posted again
    }
}
