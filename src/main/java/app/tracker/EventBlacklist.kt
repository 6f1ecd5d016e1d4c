/*
 * Checks event names against a JSON string array held by RemoteConfig. The parsed list is cached
 * and parsed again only when the string changes.
 */
package app.tracker

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object EventBlacklist {
    var lastJson: String = ""
    var blacklistedEvents: List<String> = emptyList()
    var gson: Gson = Gson()

    class BlacklistTypeToken : TypeToken<List<String>>()

    fun isBlacklisted(event: String): Boolean {
        // Re-parse the remote blacklist only when its JSON has changed
        val current = RemoteConfig.getBehaviorIdBlacklist()
        // An empty remote string keeps whatever list was parsed before.
        if (current.isNotEmpty() && current != lastJson) {
            lastJson = current
            // A parse failure yields an empty list, and lastJson is already updated, so the same
            // bad JSON is not parsed again.
            blacklistedEvents = try {
                gson.fromJson<List<String>>(lastJson, BlacklistTypeToken().type)
            } catch (e: Throwable) {
                emptyList()
            }
        }
        if (blacklistedEvents.isEmpty()) return false
        return blacklistedEvents.contains(event)
    }
}
