package app.listener

import app.result.ReportResult
import com.google.gson.JsonArray

/**
 * The attribution side of the report SDK, called by UpOptions. Every member UpOptions calls must
 * be declared here, or its call would resolve to UpOptions' own method of that name.
 */
interface ReportListener {
    suspend fun upReport(name: String, onResult: String): ReportResult
    fun fetchConversionData(onConversionDataSuccess: (Map<String, Any>?) -> Unit)
    fun logEvent(key: String, eventValue: Map<String, Any>?)
    fun transformArray(array: JsonArray): JsonArray?
    fun reportAutomatically()
    fun shutdown()
}
