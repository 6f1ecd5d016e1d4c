/*
 * Logs a one-time sign-up event and a one-time next-day retention event through UpOptions.logEvent
 * once startup has been triggered. startSdk asks UpOptions for conversion data and
 * UniqueIdentities for an identity, and either callback calls init, which sets the initialized
 * flag and runs runPostInit. runPostInit stops unless it has a context, auto reporting is enabled
 * and the device id is non-empty, then calls trackSignUp before trackDay2Retention, because
 * sign-up stores the install time that the day-two check compares against. Each event's done state
 * lives both in a volatile field and in PrefsStore, and one AtomicBoolean per event lets only one
 * caller record it at a time.
 */
package analytics.core

import android.content.Context
import android.text.TextUtils
import app.ads2.UpOptions
import app.ads2.UpReportAPI
import v4.DeviceUtils
import v4.PrefsStore
import v4.Utils
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.atomic.AtomicBoolean

object AnalyticsInit {

    /**
     * Lowercasing with Locale.ENGLISH gives "guid" whatever the device locale is, so the parameter
     * name stays the same everywhere.
     */
    private val guidKey = "GUID".lowercase(Locale.ENGLISH)
    private val signUpInFlight = AtomicBoolean(false)
    private val day2InFlight = AtomicBoolean(false)

    @Volatile
    private var signedUp = false

    @Volatile
    private var day2Retained = false

    @Volatile
    private var initialized = false

    /**
     * Set once startSdk has registered its callbacks, so later startSdk calls return before
     * requesting anything again.
     */
    private var initRequested = false

    var logListener: ((String) -> Unit)? = null

    /**
     * Both entries carry the same device id, and the map is mutable so that trackSignUp can add
     * "version".
     */
    private fun buildIdentityParams(): MutableMap<String, Any> {
        val params = HashMap<String, Any>()
        params["deviceid"] = DeviceUtils.getUpDeviceID()
        params[guidKey] = DeviceUtils.getUpDeviceID()
        return params
    }

    /**
     * True only when nowMs falls on the local day right after atMs. With dayMs 86,400,000 and
     * offset 0, atMs at 23:00 of day 0 and nowMs at 01:00 of day 1 give 1 - 0 = 1, so true; a day
     * later gives 2, so false. Each time takes its own offset, daylight saving included.
     */
    private fun isNextDay(nowMs: Long, atMs: Long): Boolean {
        val zone = TimeZone.getDefault()
        val dayMs = 24 * 3600 * 1000L
        return (nowMs + zone.getOffset(nowMs)) / dayMs - (atMs + zone.getOffset(atMs)) / dayMs == 1L
    }

    /**
     * Reads PrefsStore only while the field is still false, and once the field is true nothing
     * here sets it back.
     */
    private fun isDay2Retained(): Boolean {
        if (!day2Retained && PrefsStore.getBoolean("KEY_AF_DAY2_RETENTION", false)) {
            day2Retained = true
        }
        return day2Retained
    }

    private fun isSignedUp(): Boolean {
        if (!signedUp && PrefsStore.getBoolean("KEY_AF_SIGN_UP", false)) {
            signedUp = true
        }
        return signedUp
    }

    /**
     * The flag is set only on the first call, but runPostInit runs on every call, so both startSdk
     * callbacks reach it and the done checks stop the repeats.
     */
    fun init(context: Context) {
        if (!initialized) {
            initialized = true
        }
        runPostInit(context)
    }

    /**
     * A null context does nothing, and a disabled auto report or an earlier init or request
     * returns before any callback is registered.
     */
    fun startSdk(context: Context?) {
        if (context != null) {
            if (UpReportAPI.autoReportDisabled) return
            if (initialized || initRequested) return

            val options = UpOptions.getInstance()
            options.isDebug()

            val appCtx = context.applicationContext

            UpOptions.getInstance().fetchConversionData { data: Map<String, Any>? ->
                if (data == null) {
                    logListener?.invoke("ev_af_init_suc_nocon")
                }
                UpOptions.getInstance().isDebug()
                init(appCtx)
            }

            initRequested = true

            UniqueIdentities.getIdentities().initialize(
                appCtx,
                object : UniqueIdentities.IdentityCallback {
                    // The resolved guid is not used; this callback only serves as a second trigger
                    // for init.
                    override fun onResult(guid: String?) {
                        UpOptions.getInstance().isDebug()
                        init(appCtx)
                    }
                })
        }
    }

    fun trackDay2Retention(context: Context) {
        if (!initialized) return
        if (isDay2Retained()) return

        // A caller that loses the compareAndSet returns at once rather than waiting, and the
        // finally block releases the claim even when logging throws.
        if (!day2InFlight.compareAndSet(false, true)) return

        try {
            // A missing install date reads as 0, the epoch, so isNextDay is false for any current
            // time and nothing is logged.
            val firstTimestamp = PrefsStore.getLong("KEY_AF_INSTALL_DATE", 0L)
            val now = System.currentTimeMillis()

            // A call on the install day, or two or more days later, logs nothing and leaves the
            // flag false.
            if (isNextDay(now, firstTimestamp)) {
                logListener?.invoke("ev_af_day2")
                val options = UpOptions.getInstance()
                options.logEvent("DAY2_RETENTION", buildIdentityParams())
                PrefsStore.putBoolean("KEY_AF_DAY2_RETENTION", true)
                day2Retained = true
                options.isDebug()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            day2InFlight.set(false)
        }
    }


    /**
     * Unlike trackDay2Retention, this method does not read the initialized flag.
     */
    fun trackSignUp(context: Context) {
        UpOptions.getInstance().isDebug()
        if (isSignedUp()) return

        if (!signUpInFlight.compareAndSet(false, true)) return

        logListener?.invoke("ev_af_sign_up")
        try {
            val appCtx = context.applicationContext

            val params = buildIdentityParams()
            params["version"] = Utils.getAppVersion(appCtx)
            UpOptions.getInstance().logEvent("SIGN_UP", params)
            // This timestamp is the reference point that trackDay2Retention later compares
            // against.
            PrefsStore.putLong("KEY_AF_INSTALL_DATE", System.currentTimeMillis())
            PrefsStore.putBoolean("KEY_AF_SIGN_UP", true)
            signedUp = true
            UpOptions.getInstance().isDebug()
        } catch (th: Throwable) {
            th.printStackTrace()
        } finally {
            signUpInFlight.set(false)
        }
    }

    fun runPostInit(context: Context?) {
        if (context == null || UpReportAPI.autoReportDisabled || !initialized) {
            // Among the early returns, only the case of being initialized while auto reporting is
            // disabled is logged.
            if (initialized && UpReportAPI.autoReportDisabled) {
                logListener?.invoke("ev_af_init_suc_autoclose")
            }
            return
        }

        if (TextUtils.isEmpty(DeviceUtils.getUpDeviceID())) {
            if (initialized) {
                logListener?.invoke("ev_af_inited_nodid")
            }
            return
        }

        UpOptions.getInstance().isDebug()

        trackSignUp(context)
        trackDay2Retention(context)
    }
}
