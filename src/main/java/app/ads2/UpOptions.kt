/*
 * Holds the reporting configuration as one shared instance whose fields are set by chained with*
 * calls or, when unset, read lazily from PrefsStore and cached. saveConfig writes the values set
 * in code back to PrefsStore. Report, event, conversion, transform and shutdown calls are
 * forwarded to an optional ReportListener. Failures in the forwarded calls are printed rather than
 * thrown to the caller, except in transformArray.
 */
package app.ads2

import android.text.TextUtils
import app.collection.TagSet
import app.listener.ReportListener
import app.result.ReportResult
import com.google.gson.JsonArray
import java.util.TimeZone
import kotlin.math.max
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import v4.PrefsStore

class UpOptions {
    var debug: Boolean = false
        private set

    fun isDebug(): Boolean = debug

    private var appId: Int = 0

    private var appKey: String? = null
    private var server: String? = null
    /**
     * The getter reads the stored id on first use and caches whatever it gets; nothing else in
     * this class assigns the field.
     */
    var userId: String? = null
        get() = field ?: PrefsStore.getString("key_user_id", "").also {
            field = it
        }
        private set
    private var channel: String? = null

    private var language: String? = null
    /**
     * Starts as GMT-5; the getter falls back to parsing the same id only if the field is null.
     */
    var timeZone: TimeZone? = TimeZone.getTimeZone("GMT-5")
        get() = field ?: parseTimeZone("GMT-5").also { field = it }
        private set

    private val filters: MutableSet<String> = TagSet<String>()

    private var listener: ReportListener? = null

    // Values not set in code are read from the stored preferences and cached.
    fun getAppId(): Int = if (appId != 0) appId else PrefsStore.getInt("key_app_id", 0).also {
        // Zero counts as unset, so a stored 0 is cached as 0 and PrefsStore is read again on every
        // call.
        appId = it
    }

    /**
     * An empty result is cached too, so after one miss PrefsStore is not read again until
     * withAppKey sets the field; getServer, getChannel and getLanguage behave the same way.
     */
    fun getAppKey(): String = appKey ?: (PrefsStore.getString("key_app_key", "") ?: "").also {
        appKey = it
    }

    fun getServer(): String = server ?: (PrefsStore.getString("key_server", "") ?: "").also {
        server = it
    }

    fun getChannel(): String = channel ?: (PrefsStore.getString("key_channel", "") ?: "").also {
        channel = it
    }

    fun getLanguage(): String = language ?: (PrefsStore.getString("key_app_language","") ?: "").also {
        language = it
    }

    companion object companion {
        /**
         * getRetryLimit works from its argument, not from this field: with debug off, count 0
         * gives 2 and count 5 stays 5; with debug on, 0 stays 0.
         */
        var retryLimit: Int = 5
            private set

        @JvmField val instance = UpOptions()

        @JvmStatic fun getInstance(): UpOptions = instance

        // Outside debug mode the count is at least 2.
        fun getRetryLimit(count: Int): Int = if(instance.debug) count else max(2,count)

        /**
         * Returns null for an empty id or if the lookup throws.
         */
        private fun parseTimeZone(timeZone: String): TimeZone? {
            return try {
                if (!TextUtils.isEmpty(timeZone)) TimeZone.getTimeZone(timeZone) else null
            } catch (t: Throwable) {
                null
            }
        }
    }

    /**
     * Gives ReportResult(-1L, 0L, null) both when no listener is set and when the listener throws.
     */
    suspend fun upReport(name: String,onResult: String): ReportResult {
        return listener?.runCatching { upReport(name, onResult) }?.getOrElse {
            it.printStackTrace()
            ReportResult(-1L, 0L, null)
        }?: ReportResult(-1L, 0L, null)
    }

    fun withListener(listener: ReportListener?): UpOptions {
        this.listener = listener
        return this
    }
    /**
     * With no listener the callback is never invoked.
     */
    fun fetchConversionData(onConversionDataSuccess: (Map<String, Any>?) -> Unit) {
        listener?.runCatching { fetchConversionData(onConversionDataSuccess) }?.onFailure { it.printStackTrace() }
    }

    fun logEvent(key: String, eventValue: Map<String, Any>?) {
        listener?.runCatching {
            logEvent(key, eventValue)
        }?.onFailure {
            it.printStackTrace()
        }
    }

    /**
     * Only non-empty or non-zero fields are written, so an unset value never overwrites a stored
     * one; userId is not saved here.
     */
    fun saveConfig() {
        if (!TextUtils.isEmpty(server)) PrefsStore.putString("key_server", server)
        if (appId != 0) PrefsStore.putInt("key_app_id", appId)
        if (!TextUtils.isEmpty(appKey)) PrefsStore.putString("key_app_key", appKey)
        if (!TextUtils.isEmpty(language)) PrefsStore.putString("key_app_language",language)
        if (!TextUtils.isEmpty(channel)) PrefsStore.putString("key_channel", channel)
    }

    /**
     * A null array, a null listener or a null listener result all return the input array
     * unchanged.
     */
    fun transformArray(array: JsonArray?): JsonArray? {
        return array?.let { listener?.transformArray(it) } ?: array
    }

    /**
     * Unlike withLanguage this persists at once; null or empty clears the field but keeps the
     * stored value, which getLanguage then reads back.
     */
    fun setLanguage(language: String?) {
        this.language = language
        if (!TextUtils.isEmpty(language)) PrefsStore.putString("key_app_language", language)
    }

    fun hasFilter(name:String): Boolean {
        return filters.contains(name)
    }

    /**
     * Launches on a new MainScope and returns at once; the coroutine is not tied to the caller's
     * lifecycle.
     */
    fun reportAutomatically() {
        listener?.run { MainScope().launch { runCatching { reportAutomatically() }.onFailure { it.printStackTrace() } } }
    }

    fun shutdown() {
        listener?.runCatching { shutdown() }?.onFailure {
            it.printStackTrace()
        }
    }

    fun withDebug(debug: Boolean): UpOptions {
        this.debug = debug
        return this
    }

    /**
     * Replaces rather than merges: the set is cleared first, so null leaves it empty.
     */
    fun withFilters(list: List<String>?): UpOptions {
        this.filters.clear()
        list?.let { filters.addAll(it) }
        return this
    }

    fun withLanguage(lang: String): UpOptions {
        this.language = lang
        return this
    }

    fun withChannel(channel: String): UpOptions {
        this.channel = channel
        return this
    }

    fun withAppId(appId: Int): UpOptions {
        this.appId = appId
        return this
    }

    fun withAppKey(appKey: String): UpOptions {
        this.appKey = appKey
        return this
    }

    fun withServer(server: String?): UpOptions {
        this.server = server
        return this
    }
}
