/*
 * Checks SplashActivity, a card built from a string-extras map passed through createIntent. Each
 * field must land in its view, and a missing extra must leave its field empty or hidden. The
 * speaker button drives TextToSpeech in the card's language, and auto play speaks again after
 * three seconds. Taps open MainActivity with or without a target. open() reports a successful init
 * to the last TextToSpeech listener and marks pt-PT available before building the activity, and
 * the other helpers read views and advance the main looper.
 */
package com.zalritor.wtradar.ui

import android.os.Looper
import android.speech.tts.TextToSpeech
import android.view.View
import android.widget.TextView
import app.tracker.WeatherIconMapper
import com.daily.forecast.weather.radar.R
import com.zalritor.wtradar.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech
import java.time.Duration
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    /**
     * Flags are strings too: cityIsLoc, size and ttsSupport set to "1" must show iv_loc, lly_alarm
     * and iv_tts.
     */
    private val card = mapOf(
        "currentTime" to "07:30", "cityName" to "Lisbon", "cityIsLoc" to "1", "curTemp" to "21",
        "curCode" to "rain", "size" to "1", "alert" to "Flood watch", "windValue" to "12", "airName" to "AQI",
        "ttsSupport" to "1", "ttsPlay" to "Play", "ttsStop" to "Stop", "ttsText" to "Rain in Lisbon", "ttsLan" to "pt-PT",
    )

    private fun open(extras: Map<String, String>): SplashActivity {
        // The device's speech engine binds and knows the card's language.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).onInitListener.onInit(TextToSpeech.SUCCESS)
        ShadowTextToSpeech.addLanguageAvailability(Locale.forLanguageTag("pt-PT"))
        // The 5 passed here is the notifyId the card later hands on to MainActivity.
        return Robolectric.buildActivity(SplashActivity::class.java, SplashActivity.createIntent(5, true, extras)).setup().get()
    }

    private fun SplashActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun SplashActivity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    /**
     * A getter, so it reads the last TextToSpeech instance each time it is used.
     */
    private val tts get() = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())

    @Test
    fun showsTheForecastItWasCreatedWith() {
        val card = open(card)
        assertEquals(listOf("07:30", "Lisbon", "21", "Flood watch", "12", "AQI", "Play"),
            listOf(R.id.tv_time, R.id.tv_city, R.id.tv_temp, R.id.tv_alarm, R.id.tv_wind_speed_value, R.id.tv_air_name, R.id.tv_tts).map { card.text(it) })
        assertEquals(listOf(true, true, true), listOf(R.id.iv_loc, R.id.lly_alarm, R.id.iv_tts).map { card.shown(it) })
        // The icon is compared by resource id: the card must use the drawable that getIconRes
        // gives for "rain" with false.
        assertEquals(WeatherIconMapper.getIconRes("rain", false),
            shadowOf(card.findViewById<android.widget.ImageView>(R.id.iv_icon).drawable).createdFromResId)
    }

    @Test
    fun missingExtraShowsAnEmptyField() {
        // Removing cityName empties the city text, and removing size hides lly_alarm even though
        // the alert text is still present.
        val card = open(card - "cityName" - "size")
        assertEquals("", card.text(R.id.tv_city))
        assertFalse(card.shown(R.id.lly_alarm))
    }

    @Test
    fun speakerSpeaksAndCompletionBringsPlayBack() {
        val card = open(card)
        // The tap must flip the label to the ttsStop text at once, before the looper runs.
        card.findViewById<View>(R.id.iv_tts).performClick()
        assertEquals("Stop", card.text(R.id.tv_tts))
        // After 500 ms of looper time the text must have been spoken in pt-PT, and the label must
        // be back to the ttsPlay text.
        idle(500)
        assertEquals("Rain in Lisbon", tts.lastSpokenText)
        assertEquals(Locale.forLanguageTag("pt-PT"), tts.currentLanguage)
        assertEquals("Play", card.text(R.id.tv_tts))
    }

    @Test
    fun autoPlaySpeaksAgainAfterThreeSeconds() {
        open(card + ("ttsAutoPlay" to "1"))
        // With ttsAutoPlay "1" the text is spoken once within the first second, and three more
        // seconds bring the second play.
        idle(1000)
        assertEquals(1, tts.spokenTextList.size)
        idle(3000)
        assertEquals(2, tts.spokenTextList.size)
    }

    @Test
    fun bodyOpensMainWithItsTarget() {
        val card = open(card)
        // The alarm row opens MainActivity with notifyId 5 and target 2; the rest of the body
        // opens it with no target extra.
        card.findViewById<View>(R.id.lly_alarm).performClick()
        val main = shadowOf(card).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component?.className)
        // -1 is the default, so a missing extra reads as -1 and fails the comparison.
        assertEquals(listOf(5, 2), listOf(main.getIntExtra("notifyId", -1), main.getIntExtra("target", -1)))
        card.findViewById<View>(R.id.lly_body).performClick()
        assertFalse(shadowOf(card).nextStartedActivity.hasExtra("target"))
    }
}
