/*
 * Coordinates analytics reporting for an app. startSdk passes a context and options to init, which
 * sets up preferences, restores whether the user has interacted, starts the event processor,
 * identity lookup and activity tracking, then schedules a repeating launch report. Activity
 * lifecycle callbacks drive the rest: on an unfiltered activity, state 1 records the first
 * interaction and enables auto reporting, while other states queue an interact event on a
 * background coroutine unless auto reporting is disabled. The companion flags appInteracted and
 * autoReportDisabled are shared by every path, and the preference "key_app_interacted" keeps the
 * first across runs. trackEvent is the gate for ReportEvent objects: it asks each event whether to
 * report, builds the payload and passes it to TrackEventProcessor.
 */
package app.ads2

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Build
import android.text.TextUtils
import analytics.InteractEvent
import analytics.LaunchEvent
import analytics.RegisterEvent
import analytics.ReportEvent
import analytics.core.AnalyticsInit
import analytics.core.UniqueIdentities
import app.lifecycle.ActivityTracker
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import store.TrackEventProcessor
import v4.DeviceUtils
import v4.PrefsStore
import v4.Utils
import java.util.concurrent.ScheduledFuture

class UpReportAPI {
    private var reportTimer: ScheduledFuture<*>? = null

    companion object {
        @SuppressLint("StaticFieldLeak")
        val instance = UpReportAPI()

        private var appInteracted = false
        @JvmField var autoReportDisabled = false

        val options: UpOptions
            get() = UpOptions.getInstance()

        /**
         * Returns true only when a non-empty stored value differs from value. When nothing is
         * stored yet, it saves value but returns false, so a first save never counts as a change.
         * For example, stored "12" and value "13" saves "13" and returns true.
         */
        private fun saveIfChanged(key: String, value: String): Boolean {
            val sp = PrefsStore.getString(key)
            if (TextUtils.isEmpty(sp)) {
                PrefsStore.putString(key, value)
            } else if (value != sp) {
                PrefsStore.putString(key, value)
                return true
            }
            return false
        }

        @JvmStatic
        fun createProperties(network: String?, timestamp: String?): JsonObject? {
            if (TextUtils.isEmpty(network)) return null
            val properties = JsonObject()
            properties.addProperty(EventKeys.networkKey, network)
            if (!TextUtils.isEmpty(timestamp)) properties.addProperty(EventKeys.timestampKey, timestamp)
            return properties
        }

        /**
         * Succeeds at most once per install, because both the in-memory flag and the persisted
         * preference must be unset. It then sets both, enables auto reporting and starts it, and
         * every later call returns false.
         */
        private fun tryMarkInteracted(context: Context): Boolean {
            if (!appInteracted && !PrefsStore.getBoolean("key_app_interacted", false)) {
                appInteracted = true
                PrefsStore.putBoolean("key_app_interacted", true)
                setAutoReport(true)
                instance.startAutoReport(context)
                return true
            }
            return false
        }

        /**
         * Runs during init. Until the first interaction it leaves autoReportDisabled set, so
         * startAutoReport and the periodic timer skip reporting.
         */
        private fun checkInteraction() {
            val hasInteracted = PrefsStore.getBoolean("key_app_interacted", false)
            appInteracted = hasInteracted
            if (hasInteracted) {
                UpOptions.getInstance().reportAutomatically()
            } else {
                setAutoReport(false)
            }
        }

        private fun setAutoReport(autoReport: Boolean) {
            autoReportDisabled = !autoReport
            if (UpOptions.getInstance().isDebug()) {
            }
        }

        fun startSdk(context: Context?, config: UpOptions?) {
            try {
                if (context == null || config == null) {
                    throw NullPointerException("Context or SAConfigOptions can not be null")
                }
                instance.init(context, config)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun trackPageView(url: String?) {
        UpOptions.getInstance().setLanguage(url)
    }

    fun disableFlush() {
        TrackEventProcessor.shared.delaySendWithType(-1)
    }

    fun setTimeouts(delayMs: Int, reason: Int) {
        TrackEventProcessor.shared.delaySendWithTimeout(delayMs, reason)
    }

    /**
     * Order matters here. PrefsStore must be initialized before checkInteraction reads it, and
     * checkInteraction must set autoReportDisabled before startAutoReport chooses its branch.
     */
    private fun init(context: Context, config: UpOptions) {
        // Assigns the lateinit field that trackEvent and hasAppVersionChanged read.
        val appContext = Utils.getAppContext(context).also { appContext = it }
        PrefsStore.init(appContext)
        config.saveConfig()
        checkInteraction()
        TrackEventProcessor.shared.start(appContext)
        startAutoReport(appContext)
        ActivityTracker.register(appContext)
        scheduleReport()
    }

    fun hasAppVersionChanged(): Boolean {
        return saveIfChanged("key_app_version", "${Utils.getVersionCode(appContext)}")
    }

    fun onActivityLifeEvent(activity: Activity, state: Int) {
        val appContext = Utils.getAppContext(activity)
        val activityName = DeviceUtils.getClassName(activity)
        // State 1 only records the first interaction and returns, without queuing an interact
        // event.
        if (state == 1) {
            val config = UpOptions.getInstance()
            if (!config.hasFilter(activityName)) {
                if (tryMarkInteracted(appContext)) {
                    config.reportAutomatically()
                }
            }
            return
        }
        if (autoReportDisabled) {
            return
        }

        // Any other state queues an interact event for unfiltered activities, and state 2 also
        // runs post-init.
        CoroutineScope(Dispatchers.Default).launch {
            if (!UpOptions.getInstance().hasFilter(activityName)) {
                trackAppLaunch()
            }
            if (state == 2) {
                AnalyticsInit.runPostInit(appContext)
            }
        }
    }

    internal fun onToBackground() {
        CoroutineScope(Dispatchers.Default).launch {
            if (UpOptions.getInstance().isDebug()) {
            }
            trackEvent(RegisterEvent.createRegister())
            setTimeouts(5000, -201)
        }
    }

    private fun scheduleReport() {
        // Keeps a single live timer, so a repeated init while one is running adds no second
        // schedule.
        if (reportTimer != null && !reportTimer!!.isDone) {
            return
        }
        // Runs first after 60 seconds and then every 60 seconds. The flag is checked at each tick,
        // so changing autoReportDisabled takes effect without rescheduling.
        reportTimer = TrackEventProcessor.shared.scheduleAtFixedRate(Runnable {
            if (!autoReportDisabled) {
                trackEvent(LaunchEvent.createLaunch())
            }
        }, 60000L, 60000L)
    }

    private fun startAutoReport(context: Context) {
        if (UpOptions.getInstance().isDebug()) {
        }
        // When reporting is disabled, identities are still initialized, but with no callback and
        // no startup events.
        if (autoReportDisabled) {
            UniqueIdentities.getIdentities().initialize(context, null)
        } else {
            UniqueIdentities.getIdentities().initialize(context, object : UniqueIdentities.IdentityCallback {
                override fun onResult(guid: String?) {
                    TrackEventProcessor.shared.onAppResumed(context)
                    AnalyticsInit.runPostInit(context)
                }
            })
            trackStartup()
            AnalyticsInit.startSdk(context)
        }
    }

    private fun trackStartup() {
        trackEvent(RegisterEvent.createRegister())
        // Because of the short-circuit ||, when the app version changed, the stored system version
        // is not compared or updated in this call.
        val hasChanged = hasAppVersionChanged()
        if (hasChanged) {
            trackEvent(InteractEvent.createInteractIfNeeded())
            LaunchEvent.clearLaunchTime()
        }
        trackEvent(LaunchEvent.createLaunch())
        // The two values are joined without a separator, so SDK 33 with release "13" gives "3313".
        val version = Build.VERSION.SDK_INT.toString() + "${Build.VERSION.RELEASE}"
        if (hasChanged || saveIfChanged("key_sys_version", version)) {
            val properties = JsonObject()
            properties.addProperty(EventKeys.eventKey, "updateVersion")
            trackProfile(properties)
        }
    }

    fun trackProfile(properties: JsonObject?) {
        sendProfile(null, properties)
    }

    fun sendProfile(guid: String?, properties: JsonObject?) {
        TrackEventProcessor.shared.track(guid, properties, false)
    }

    /**
     * An event is dropped without notice when tryReport returns false or the payload is null.
     * After a RegisterEvent is sent, the options are shut down.
     */
    private fun trackEvent(event: ReportEvent?) {
        if (event == null) return
        if (event.tryReport(appContext)) {
            val element = event.getPayload(appContext)
            if (element != null) {
                if (UpOptions.getInstance().isDebug()) {
                }
                TrackEventProcessor.shared.sendElement(element, event)
                if (event is RegisterEvent) {
                    UpOptions.getInstance().shutdown()
                }
            }
        } else {
            if (UpOptions.getInstance().isDebug()) {
            }
        }
    }

    fun trackAppLaunch() {
        trackEvent(InteractEvent.createInteract())
    }

    /**
     * Set only in init, so any read before init throws UninitializedPropertyAccessException.
     */
    private lateinit var appContext: Context
}
