/*
 * Resolves one identity string for the device and passes it to the callbacks queued by initialize.
 * An id stored in PrefsStore under "identity_android_adid" is used when it passes isValid.
 * Otherwise a coroutine asks Google Play services for the advertising id, falls back to an MD5 of
 * a MAC address or to a random UUID, stores the result and delivers it on the main thread.
 * inProgress lets only one resolution run at a time, while callbacks added during it wait in the
 * shared listeners list, which flushListeners empties before clearing inProgress.
 */
package analytics.core

import android.content.Context
import android.text.TextUtils
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import v4.DeviceUtils
import v4.NetUtils
import v4.PrefsStore
import v4.Utils
import java.util.LinkedList
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean

object UniqueIdentities {

    private val helper = IdentityHelper()
    private val inProgress = AtomicBoolean(false)
    /**
     * Guarded by synchronizing on the list itself, and addListener skips a callback that is
     * already queued.
     */
    private val listeners = LinkedList<IdentityCallback>()

    @Volatile
    private var cachedGuid: String? = null

    interface IdentityCallback {
        fun onResult(guid: String?)
    }

    /**
     * Returns the singleton, so calls can be written as getIdentities().initialize.
     */
    fun getIdentities(): UniqueIdentities = this

    internal class IdentityHelper {
        fun readAdid(): String? =
            PrefsStore.getString("identity_android_adid")

        // An id made only of '-', '0' and '1' is treated as a placeholder
        fun isValid(value: String?): Boolean {
            if (TextUtils.isEmpty(value)) return false
            // For "0-1-0" the loop finds no other character and the result is false, while "0a"
            // returns true at 'a'.
            value?.let {
                for (i in it.indices) {
                    val c = it[i]
                    if (c != '-' && c != '0' && c != '1') {
                        return true
                    }
                }
            }
            return false
        }

        /**
         * A non-empty MAC string from either getMacAddress overload is hashed, but a throw or two
         * empty results give a new random UUID, so the result can differ between calls.
         */
        fun computeDeviceId(context: Context): String {
            var raw: String? = null
            try {
                raw = NetUtils.getMacAddress(context, "00:00:00:00:00:00")
                if (TextUtils.isEmpty(raw)) {
                    raw = NetUtils.getMacAddress(context)
                }
                if (!TextUtils.isEmpty(raw)) {
                    return DeviceUtils.md5(raw)
                }
            } catch (th: Throwable) {
                th.printStackTrace()
            }
            return UUID.randomUUID().toString()
        }

        fun getValidAdid(): String? {
            val adid = readAdid()
            if (isValid(adid)) return adid
            return null
        }
    }


    /**
     * An invalid stored value returns null and is not cached, so the next call reads PrefsStore
     * again.
     */
    fun getGuid(): String? {
        var guid = cachedGuid
        if (!TextUtils.isEmpty(guid)) return guid

        guid = helper.readAdid()
        if (helper.isValid(guid)) {
            cachedGuid = guid
        } else {
            guid = null
        }
        return guid
    }

    fun addListener(callback: IdentityCallback?) {
        if (callback == null) return
        synchronized(listeners) {
            if (!listeners.contains(callback)) {
                listeners.add(callback)
            }
        }
    }

    fun initialize(context: Context, callback: IdentityCallback?) {
        // The callback is queued before the claim, so a call made while another resolution runs is
        // still served by that run's flush.
        addListener(callback)

        val appCtx = Utils.getAppContext(context)
        PrefsStore.init(appCtx)

        if (!inProgress.compareAndSet(false, true)) return

        val cached = helper.getValidAdid()
        // A valid stored id is delivered synchronously on the caller's thread, while the lookup
        // path below delivers on the main thread.
        if (cached != null) {
            flushListeners(cached)
        } else {
            launchIdentityTask(appCtx)
        }
    }

    private fun launchIdentityTask(context: Context) {
        // A new scope is created per call and is not tied to any lifecycle.
        CoroutineScope(Dispatchers.Default).launch {
            val resolved = try {
                val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
                adInfo.id
            } catch (th: Throwable) {
                th.printStackTrace()
                null
            }

            val id = if (helper.isValid(resolved)) resolved else helper.computeDeviceId(context)
            // Whatever is stored here is what later initialize and getGuid calls read back.
            PrefsStore.putString("identity_android_adid", id)

            withContext(Dispatchers.Main) {
                flushListeners(id)
            }
        }
    }

    private fun flushListeners(value: String?) {
        synchronized(listeners) {
            while (listeners.size > 0) {
                try {
                    // poll removes each callback before calling it, so each is called once, and an
                    // exception from one does not stop the rest.
                    listeners.poll()?.onResult(value)
                } catch (ignored: Exception) {
                }
            }
        }
        // Cleared only after the queue is empty, so the next initialize can start a new
        // resolution.
        inProgress.set(false)
    }
}
