/*
 * Builds a signed JSON request body that wraps a caller-supplied array of items with device
 * details. buildPayload adds header fields and a device-info object, which is built once per
 * instance and then reused. It signs every field added so far with an MD5 of a flattened string
 * plus the app key, then attaches the items and returns the serialized JSON. Because the items are
 * added after signing, they are not covered by the signature.
 */
package analytics

import android.content.Context
import android.os.Build
import app.ads2.UpOptions
import app.ads2.UpReportAPI
import app.ads2.Variant
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import v4.DeviceUtils
import v4.SystemInfo
import v4.TimeUtils
import java.util.TreeSet

class RequestPayload(
        array: JsonArray?,
        private val adType: Int
) {

    /**
     * A null array becomes an empty one, so itemCount returns 0 and the payload still carries an
     * empty items list.
     */
    private val items = array ?: JsonArray()

    fun itemCount() = items.size()

    companion object PayloadHelper {
        // When true, buildDeviceInfo also adds the package name (if a context is given); @JvmField
        // exposes this as a plain static field to Java callers.
        @JvmField
        var debug = false;
        private fun buildDeviceInfo(context: Context?, adType: Int): JsonObject {
            val deviceInfo = JsonObject()
            // This checks the UpOptions debug setting, which is separate from the companion's own
            // debug field checked further down.
            if (UpOptions.getInstance().debug) {
                deviceInfo.addProperty(Variant.sdkVersionName.key, "0.6.11")
            }
            deviceInfo.addProperty(Variant.deviceId.key, DeviceUtils.getDeviceId())
            deviceInfo.addProperty(Variant.adType.key, adType.toString())
            deviceInfo.addProperty(Variant.deviceBrand.key, DeviceUtils.deviceBrand())
            deviceInfo.addProperty(Variant.osVersion.key, Build.VERSION.SDK_INT.toString())
            deviceInfo.addProperty(Variant.sdkVersion.key, SystemInfo.sdkVersion())
            deviceInfo.addProperty(Variant.deviceLocale.key, DeviceUtils.deviceLocale())
            deviceInfo.addProperty(Variant.networkOperator.key, DeviceUtils.networkOperator())
            deviceInfo.addProperty(Variant.language.key, UpReportAPI.options.getLanguage())
            deviceInfo.addProperty(Variant.platform.key, 1)
            deviceInfo.addProperty(Variant.ipAddress.key, DeviceUtils.ipAddress(context))
            deviceInfo.addProperty(Variant.channel.key, UpReportAPI.options.getChannel())
            deviceInfo.addProperty(Variant.userId.key, UpReportAPI.options.userId)
            if (debug && context != null) {
                deviceInfo.addProperty("package_name", context.packageName)
            }
            return deviceInfo
        }

        // Flattens the object through appendElement at depth 0, appends the app key with no
        // separator, and hashes the result; for example {"b":"2","a":"1"} with key "k" hashes the
        // string "a=1b=2k".
        private fun computeSign(
                json: JsonObject,
                appKey: String?
        ): String {
            val builder = StringBuilder()
            appendElement(
                    builder,
                    null,
                    json,
                    0
            )
            builder.append(appKey)
            return DeviceUtils.md5(builder.toString())
        }

        // Serializes an element for signing; only the top-level keys are sorted.
        private fun appendElement(
                builder: StringBuilder,
                key: String?,
                jsonElement: JsonElement?,
                depth: Int
        ) {
            if (key != null) {
                builder.append(key).append("=")
            }
            // Both a Kotlin null and a JSON null are written as the text null.
            if (jsonElement == null || jsonElement.isJsonNull) {
                builder.append("null")
            } else if (jsonElement.isJsonPrimitive) {
                builder.append(jsonElement.asString)
            } else if (jsonElement.isJsonObject) {
                val jsonObject = jsonElement.asJsonObject
                val keys: Set<String>
                // Nested objects are wrapped in braces and keep their own key order, while the top
                // level has no braces and its keys are sorted.
                if (depth > 0) {
                    builder.append("{")
                    keys = jsonObject.keySet()
                } else {
                    keys = TreeSet<String>(jsonObject.keySet())
                }
                // Members are written back to back with no separator between them.
                for (k in keys) {
                    appendElement(
                            builder,
                            k,
                            jsonObject[k],
                            depth + 1
                    )
                }
                if (depth > 0) {
                    builder.append("}")
                }
            } else if (jsonElement.isJsonArray) {
                builder.append("[")
                var i = 0
                for (element in jsonElement.asJsonArray) {
                    // The post-increment check is false only for the first element, so [1,2,3]
                    // becomes "[1,2,3]".
                    if (i++ > 0) {
                        builder.append(",")
                    }
                    appendElement(
                            builder,
                            null,
                            element,
                            depth + 1
                    )
                }
                builder.append("]")
            } else {
                builder.append("null")
            }
        }
    }

    /**
     * Set on the first buildPayload call; later calls reuse it even if they pass a different
     * context, so values such as the IP address come from the first call.
     */
    private var cachedDeviceInfo: JsonObject? = null

    fun buildPayload(context: Context?): String {
        val jsonObject = JsonObject()
        val deviceInfo = cachedDeviceInfo ?: buildDeviceInfo(context, adType).also {
            cachedDeviceInfo = it
        }

        jsonObject.addProperty(Variant.payloadVersion.key, "1")
        jsonObject.addProperty("app_id", UpOptions.getInstance().getAppId())
        // The timestamp and nonce are fresh on each call, so the sign differs between calls even
        // for the same items.
        jsonObject.addProperty("timestamp", TimeUtils.now())
        jsonObject.addProperty(Variant.nonce.key, DeviceUtils.randomString(16))
        jsonObject.add(Variant.deviceInfo.key, deviceInfo)
        jsonObject.addProperty(Variant.signType.key, "md5")
        jsonObject.addProperty("v", Variant.getVersion())
        // sign
        jsonObject.addProperty("sign", computeSign(jsonObject, UpOptions.getInstance().getAppKey()))
        // Items are added only after signing, so they are left out of the signed string.
        jsonObject.add(Variant.items.key, items)
        return jsonObject.toString()
    }
}
