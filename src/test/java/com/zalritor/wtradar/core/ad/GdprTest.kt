/*
 * Checks that a TCF consent string written to default shared preferences is acted on once
 * MainActivity has started. A valid string must leave every recorded Analytics consent type
 * GRANTED and log exactly one CMP_upload with allow "yes". An empty or malformed string must
 * record nothing. store() writes the key and then polls the main looper, because the decode
 * finishes off the main thread.
 */
package com.zalritor.wtradar.core.ad

import android.os.Looper
import android.preference.PreferenceManager
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus
import com.zalritor.wtradar.MainActivity
import com.zalritor.wtradar.MyApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GdprTest {
    private val firebase = FirebaseAnalytics.getInstance(MyApplication.appContext)

    /**
     * Consent and events are cleared before the activity starts, so what is seen afterwards
     * follows from this test's string.
     */
    @Before
    fun startMainActivity() {
        firebase.consent.clear()
        firebase.events.clear()
        Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    // Stores the TC string as a consent tool would, then lets the decode (on the IO dispatcher) finish.
    private fun store(tcString: String, done: () -> Boolean = { false }) {
        PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext).edit()
            .putString("IABTCF_TCString", tcString).apply()
        // At most 50 rounds, about half a second of real sleep; done() lets a test leave early,
        // and the default never does, so that case always waits the full 50 rounds.
        for (i in 0 until 50) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
    }

    /**
     * The allow parameter of each CMP_upload, in logging order.
     */
    private fun cmpUploads() = firebase.events.filter { it.name == "CMP_upload" }.map { it.params.getString("allow") }

    @Test
    fun consentForPurpose1AndVendor755IsGranted() {
        // TCF v2 core string: purpose 1 consented, vendor consent for 755 only.
        store("CO5rKAAO5rKAAABABBENBkCgAIAAAAAAAAhoF5wAQF5gAAAA") { firebase.consent.size == 4 }
        assertTrue(Gdpr.hasConsentString())
        // Four consent entries are awaited, and toSet() collapsing them to a single GRANTED shows
        // that all four are granted.
        assertEquals(setOf(ConsentStatus.GRANTED), firebase.consent.values.toSet())
        assertEquals(listOf("yes"), cmpUploads())
    }

    @Test
    fun emptyOrMalformedStringChangesNothing() {
        // The two strings are stored one after the other, and neither may add consent or a
        // CMP_upload.
        store("")
        store("not-a-tc-string")
        assertTrue(firebase.consent.isEmpty())
        assertEquals(emptyList<String>(), cmpUploads())
    }
}
