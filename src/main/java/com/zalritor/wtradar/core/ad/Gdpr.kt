/*
 * Watches the IAB TCF consent string in the default shared preferences and passes the decoded
 * result to analytics. monitorConsentString reads the string once, then registers a listener that
 * reads it again whenever that key changes. Each read runs in the activity's lifecycle scope,
 * loads the value on the IO dispatcher, decodes it and sets all four Firebase consent types from
 * one flag. ConsentStringObserver later unregisters that listener when the activity is destroyed.
 */
package com.zalritor.wtradar.core.ad

import android.content.SharedPreferences
import android.os.Build
import android.preference.PreferenceManager
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import app.tracker.Analytics
import com.zalritor.wtradar.MyApplication
import com.google.firebase.analytics.FirebaseAnalytics
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import com.iabtcf.decoder.TCString

object Gdpr {
    /**
     * Only a change to iabKey starts a new read; changes to any other key, or a null key, are
     * ignored.
     */
    private fun onConsentStringChanged(
        iabKey: String,
        readTcString: () -> Job, sharedPref: SharedPreferences?, key: String?
    ) {
        if (key == iabKey) {
            readTcString()
        }
    }

    fun hasConsentString():Boolean{
        val sharedPref: SharedPreferences? =
            PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext)
        // A null preferences object, a missing key and a stored empty string all give false.
        return !sharedPref?.getString("IABTCF_TCString", "").isNullOrEmpty()

    }

    fun monitorConsentString(context: FragmentActivity) {
        // Below API 26 nothing is read or registered, so no consent is ever forwarded on those
        // devices.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return
        val sharedPref: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

        val iabKey = "IABTCF_TCString"
        // Each call launches a new coroutine and returns its Job, so quick successive changes can
        // start reads that overlap.
        val readTcString = {
            context.lifecycleScope.launchWhenCreated {
                val tcString = withContext(Dispatchers.IO) {
                    sharedPref.getString(iabKey, "")
                }

                // An empty value is the default for a missing key, so no event is sent and
                // Firebase consent stays as it was.
                if (tcString == "") {
                    return@launchWhenCreated
                }
                try {
                    val purposeConsent = TCString.decode(tcString).purposesConsent.contains(1)
                    val vendorConsent = TCString.decode(tcString).vendorConsent.contains(755)
                    val vendorLegitimateInterest = TCString.decode(tcString).vendorLegitimateInterest.contains(755)

                    // For example, if purpose 1 is consented but vendor 755 is absent, consent is
                    // false: the event sends "no" and every type below is DENIED.
                    val consent = purposeConsent && vendorConsent
                    // 履歴
                    Analytics.trackEvent("CMP_upload", mapOf("allow" to if (consent) "yes" else "no"))
                    // All four types share the same flag, so they are never granted separately.
                    FirebaseAnalytics.getInstance(context).setConsent(
                        mapOf(
                            FirebaseAnalytics.ConsentType.AD_STORAGE to if (consent) {
                                FirebaseAnalytics.ConsentStatus.GRANTED
                            } else {
                                FirebaseAnalytics.ConsentStatus.DENIED
                            },
                            FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE to if (consent) {
                                FirebaseAnalytics.ConsentStatus.GRANTED
                            } else {
                                FirebaseAnalytics.ConsentStatus.DENIED
                            },
                            FirebaseAnalytics.ConsentType.AD_USER_DATA to if (consent) {
                                FirebaseAnalytics.ConsentStatus.GRANTED
                            } else {
                                FirebaseAnalytics.ConsentStatus.DENIED
                            },
                            FirebaseAnalytics.ConsentType.AD_PERSONALIZATION to if (consent) {
                                FirebaseAnalytics.ConsentStatus.GRANTED
                            } else {
                                FirebaseAnalytics.ConsentStatus.DENIED
                            },
                        )
                    )
                } catch (e: Exception) {
                    // A string that fails to decode is only logged, and earlier consent settings
                    // stay in place.
                    e.printStackTrace()
                }
            }
        }
        // The first read runs now, so a string stored before this call is applied without waiting
        // for a change.
        readTcString()
        val onChangeListener =
            SharedPreferences.OnSharedPreferenceChangeListener { prefs, key ->
                onConsentStringChanged(iabKey, readTcString, prefs, key)
            }
        sharedPref.registerOnSharedPreferenceChangeListener(onChangeListener)
        // The observer keeps this listener instance so it can unregister it on destroy and stop it
        // from outliving the activity.
        context.lifecycle.addObserver(ConsentStringObserver(sharedPref, onChangeListener, iabKey))
    }
}
