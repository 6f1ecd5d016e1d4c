/*
 * Receives Dart's reports and forwards each to one destination. App events go to Analytics, raw
 * events to Firebase Analytics and onAf events to UpOptions. Core ad data goes to C2sBidCache,
 * notification shows and clicks go to AdTracker's category reports, and ad events go to the report
 * of the format found by ad_code. Error records go to CrashReporter. Numeric ids arrive as
 * nullable Long and are narrowed to Int, with null read as 0. Only the stack-frame parsing catches
 * exceptions.
 */
package bridge

import android.os.Bundle
import app.ads2.AdTracker
import app.ads2.UpOptions
import app.nativemain.PigeonSupport
import app.tracker.Analytics
import app.tracker.CrashReporter
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zalritor.wtradar.MyApplication
import t4.C2sBidCache

/**
 * NativeUpApi: Dart's analytics, attribution, ad and error reports, handed to the app's analytics,
 * the report SDK (AdTracker format reports and core events), the bid cache and the crash reporter.
 */
class NativeMainApiImpl : PigeonSupport.Api {

    override fun onEv(eventName: String?, eventParams: Map<String, Any>?) {
        // A null eventName throws NullPointerException back to the caller, and null params become
        // an empty map. Analytics.trackEvent then drops blacklisted names.
        Analytics.trackEvent(eventName!!, eventParams ?: emptyMap())
    }

    /** Firebase Analytics only. */
    override fun onFire(eventName: String?, eventParams: Map<String, Any>?) {
        val bundle = Bundle()
        // Unlike onEv, this path skips both the blacklist and the report SDK, and every value is
        // sent as its toString text.
        eventParams?.forEach { (key, value) -> bundle.putString(key, value.toString()) }
        FirebaseAnalytics.getInstance(MyApplication.appContext).logEvent(eventName!!, bundle)
    }

    override fun onAf(event_type: String?, event_values: Map<String, Any>?) {
        UpOptions.getInstance().logEvent(event_type!!, event_values)
    }

    override fun onCoreAd(platform: Long?, jsonData: String?) {
        C2sBidCache.onCoreAd(platform, jsonData)
    }

    override fun onCoreNotifyShow(uuid: String?) {
        AdTracker.sendCategoryPrimary(uuid)
    }

    override fun onCoreNotifyClick(event: String?) {
        AdTracker.sendCategorySecondary(event)
    }

    override fun onPingBack(adid: Long?, appid: Long?, ad_code: Long?, ad_cache: Long?, ex_adid: String?, app_origin: Long?,
                            ev: String?, eCPM: Double?, direction: Long?, network_appid: String?) {
        // For example, a null ad_code with appid 3 gives AdFormat.fromCode(0) and
        // AdNetwork.fromCode(3), and a missing eCPM is sent as 0.0. Both appid and app_origin
        // resolve through AdNetwork.
        AdTracker.AdFormat.fromCode(ad_code.int()).reportPingBack(adid.int(), AdTracker.AdNetwork.fromCode(appid.int()),
            ad_cache.int(), ex_adid, AdTracker.AdNetwork.fromCode(app_origin.int()), ev, eCPM ?: 0.0, direction.int(), network_appid)
    }

    override fun onShowResult(adid: Long?, appid: Long?, ad_code: Long?, ad_cache: Long?, ex_adid: String?, app_origin: Long?,
                              ev: String?, eCPM: Double?, direction: Long?, network_appid: String?) {
        AdTracker.AdFormat.fromCode(ad_code.int()).reportShowResult(adid.int(), AdTracker.AdNetwork.fromCode(appid.int()),
            ad_cache.int(), ex_adid, AdTracker.AdNetwork.fromCode(app_origin.int()), ev, eCPM ?: 0.0, direction.int(), network_appid)
    }

    override fun onAdShowClick(adid: Long?, appid: Long?, ad_code: Long?, ad_cache: Long?, ex_adid: String?, app_origin: Long?,
                               ev: String?, ps: Long?) {
        AdTracker.AdFormat.fromCode(ad_code.int()).reportAdShowClick(adid.int(), AdTracker.AdNetwork.fromCode(appid.int()),
            ad_cache.int(), ex_adid, AdTracker.AdNetwork.fromCode(app_origin.int()), ev, ps.int())
    }

    override fun onAdClick(adid: Long?, appid: Long?, ad_code: Long?, ad_cache: Long?, ex_adid: String?, app_origin: Long?,
                           ev: String?, iseCPM: Long?, ps: Long?) {
        AdTracker.AdFormat.fromCode(ad_code.int()).reportAdClick(adid.int(), AdTracker.AdNetwork.fromCode(appid.int()),
            ad_cache.int(), ex_adid, AdTracker.AdNetwork.fromCode(app_origin.int()), ev, iseCPM.int(), ps.int())
    }

    override fun onAdErrorClick(adid: Long?, appid: Long?, ad_code: Long?, ad_cache: Long?, ex_adid: String?, app_origin: Long?,
                                ev: String?, ps: Long?) {
        AdTracker.AdFormat.fromCode(ad_code.int()).reportAdErrorClick(adid.int(), AdTracker.AdNetwork.fromCode(appid.int()),
            ad_cache.int(), ex_adid, AdTracker.AdNetwork.fromCode(app_origin.int()), ev, ps.int())
    }

    /**
     * Dart's error record, in Crashlytics' recordError order: exception, information, reason,
     * nonFatal, custom keys, and the stack frames, each a JSON object of file, line, class, method.
     */
    override fun recordErr(exceptionText: String?, information: String?, reason: String?, nonFatal: Boolean?, customKeysJson: String?,
                           stackFrames: List<String>?) {
        // A frame that is not valid JSON for a string map is dropped, as is one that parses to
        // null, rather than failing the whole report. A null list stays null.
        val frames = stackFrames?.mapNotNull {
            runCatching { gson.fromJson<Map<String, String>>(it, FrameType().type) }.getOrNull()
        }
        // A null exception text or information becomes "", and a null nonFatal counts as false.
        CrashReporter.reportException(exceptionText.orEmpty(), information.orEmpty(), reason, nonFatal == true, customKeysJson, frames)
    }

    private class FrameType : TypeToken<Map<String, String>>()

    /**
     * toInt keeps the low 32 bits, so a Long outside the Int range wraps. For example, 4294967297
     * becomes 1.
     */
    private fun Long?.int(): Int = this?.toInt() ?: 0

    private companion object {
        val gson = Gson()
    }
}
