/*
 * Wraps one MMKV store with id "WeatherAndroid" for key-value settings. Every read and write
 * catches exceptions and prints them.
 */
package app.tracker

import com.tencent.mmkv.MMKV

object SettingsStore {
    var mmkv: MMKV = MMKV.mmkvWithID("WeatherAndroid")
        private set

    /**
     * Returns null when the key is missing or decoding throws.
     */
    fun getString(key: String): String? =
        try {
            mmkv.decodeString(key)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

    fun getBoolean(
        key: String,
        defaultValue: Boolean,
    ): Boolean =
        try {
            // The default is returned both for a missing key and when decoding throws.
            mmkv.decodeBool(key, defaultValue)
        } catch (e: Exception) {
            e.printStackTrace()
            defaultValue
        }

    fun putString(
        key: String,
        value: String?,
    ) {
        try {
            mmkv.encode(key, value)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
