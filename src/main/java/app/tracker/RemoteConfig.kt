/*
 * Sets up Firebase Remote Config and Crashlytics collection, then fetches and activates remote
 * values. After a successful fetch it keeps the behavior_id_blacklist string for EventBlacklist
 * and sends all values as strings to the Flutter side.
 */
package app.tracker

import com.zalritor.wtradar.WTFlutterEngine
import com.google.android.gms.tasks.Task
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

object RemoteConfig {
    private var behaviorIdBlacklist: String = ""

    fun getBehaviorIdBlacklist(): String = behaviorIdBlacklist

    fun initialize() {
        val crashlytics = FirebaseCrashlytics.getInstance()
        crashlytics.setCrashlyticsCollectionEnabled(true)

        val remoteConfig = FirebaseRemoteConfig.getInstance()
        remoteConfig.setConfigSettingsAsync(
            FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(20)
                .build(),
        )
        remoteConfig.fetchAndActivate()
            .addOnCompleteListener { onFetchComplete(remoteConfig, it) }
    }

    private fun onFetchComplete(
        remoteConfig: FirebaseRemoteConfig,
        task: Task<*>,
    ) {
        // A failed fetch changes nothing, so the blacklist keeps its previous value, which starts
        // empty.
        if (task.isSuccessful) {
            try {
                val map = HashMap<String, String>()
                remoteConfig.all.forEach { (k, v) ->
                    map[k] = v.asString()
                }

                // EventBlacklist reads this string through getBehaviorIdBlacklist and parses it as
                // a JSON list.
                behaviorIdBlacklist = FirebaseRemoteConfig.getInstance().getString("behavior_id_blacklist")

                // Forward all remote config values to the Flutter side
                MainScope().launch {
                    // Sent on the main thread; if no Flutter main object is returned the values
                    // are not sent.
                    WTFlutterEngine.getFlutterMain()?.sendRemoteConfig(map) {}
                }
            } catch (e: Exception) {
                val crashlytics = FirebaseCrashlytics.getInstance()
                // Errors while copying or sending values are recorded as a non-fatal Crashlytics
                // exception.
                crashlytics.recordException(Throwable("RemoteConfig error=$e"))
            }
        }
    }
}
