package app.tracker

import analytics.core.AnalyticsInit
import android.app.Application
import android.content.Context
import android.os.Bundle
import app.ads2.UpOptions
import app.ads2.UpReportAPI
import app.listener.ReportListener
import app.result.ReportResult
import com.daily.forecast.weather.radar.R
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import store.TrackEventProcessor

/**
 * The app's analytics: starts the report SDK with the app's settings and records each event both
 * in Firebase Analytics and in the report SDK, unless remote config's blacklist names it.
 */
object Analytics {

    @Volatile
    private var context: Context? = null

    fun init(app: Application, splashClassNames: List<String>) {
        context = app
        val res = app.resources
        UpOptions.getInstance()
            .withFilters(splashClassNames)
            .withServer(res.getString(R.string.report_server).ifEmpty { null })
            .withAppId(res.getInteger(R.integer.report_app_id))
            .withAppKey(res.getString(R.string.report_app_key))
            .withChannel(res.getString(R.string.report_channel))
            .withLanguage(LocaleManager.getSavedLanguage())
            .withListener(AttributionListener)
        AnalyticsInit.logListener = { track(it) }
        UpReportAPI.startSdk(app, UpOptions.getInstance())
    }

    fun track(name: String) = trackEvent(name, emptyMap())

    fun trackEvent(name: String, params: Map<String, Any?>) {
        if (EventBlacklist.isBlacklisted(name)) return
        val bundle = Bundle()
        val data = JsonObject()
        for ((key, value) in params) {
            bundle.putString(key, value?.toString())
            when (value) {
                null -> {}
                is Number -> data.addProperty(key, value)
                is Boolean -> data.addProperty(key, value)
                else -> data.addProperty(key, value.toString())
            }
        }
        context?.let { FirebaseAnalytics.getInstance(it).logEvent(name, bundle) }
        TrackEventProcessor.shared.track(name, data, false)
    }

    /**
     * The app links no attribution service: there is no conversion data, and the attribution
     * events (SIGN_UP, DAY2_RETENTION, Dart's onAf) are recorded as app events.
     */
    private object AttributionListener : ReportListener {
        override suspend fun upReport(name: String, onResult: String) = ReportResult(-1L, 0L, null)

        override fun fetchConversionData(onConversionDataSuccess: (Map<String, Any>?) -> Unit) =
            onConversionDataSuccess(null)

        override fun logEvent(key: String, eventValue: Map<String, Any>?) = trackEvent(key, eventValue ?: emptyMap())

        override fun transformArray(array: JsonArray): JsonArray = array

        override fun reportAutomatically() {}

        override fun shutdown() {}
    }
}
