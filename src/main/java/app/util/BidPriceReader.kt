/*
 * Installs a handler on AdEventBridge. For ad info whose networkFirmId is 2, the handler reads a
 * double price out of the ad SDK's private fields by reflection and adds it to the ad info JSON
 * before passing it on. init must run first, or none of these callbacks are reached. Load and show
 * callbacks wait 30 ms on the main scope, search the loader's mAdLoadManager cache for the
 * matching ad source ID, and then call the listener. The synchronous getters instead read the
 * adapter held in field a of the ad info. Any reflective failure yields 0.0, and a price that is
 * not above 0.0 leaves the ad info string unchanged.
 */
package app.util

import app.ads.AdEventBridge
import app.ads.AdEventHandler
import app.ads.AdLoadListener
import com.anythink.banner.api.ATBannerView
import com.anythink.core.api.ATAdInfo
import com.anythink.interstitial.api.ATInterstitial
import com.anythink.nativead.api.ATNative
import com.anythink.network.admob.AdmobATBannerAdapter
import com.anythink.network.admob.AdmobATInterstitialAdapter
import com.anythink.network.admob.AdmobATSplashAdapter
import com.anythink.splashad.api.ATSplashAd
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject

/** 通过 AdEventHandler 接口为 AdMob 广告注入竞价价格 */
object BidPriceReader {

    /**
     * Replaces whatever handler AdEventBridge held before.
     */
    fun init() {
        AdEventBridge.handler = BidCallbackImpl()
    }

    // ══════════════════════════════════════════
    //  反射路径
    // ══════════════════════════════════════════

    private fun readBannerPrice(adInfo: ATAdInfo): Double {
        return try {
            // Only an AdmobATBannerAdapter in field a yields a price. Any other type, a null
            // unitGroupInfo or a thrown Throwable gives 0.0.
            val field = adInfo::class.java.getDeclaredField("a").apply { isAccessible = true }
            when (val adapter = field.get(adInfo)) {
                is AdmobATBannerAdapter -> adapter.unitGroupInfo?.let {
                    it::class.java.getDeclaredField("J").apply { isAccessible = true }.getDouble(it)
                } ?: 0.0
                else -> 0.0
            }
        } catch (t: Throwable) { t.printStackTrace(); 0.0 }
    }

    // 遍历加载管理器中缓存的广告源，按广告源 ID 匹配并读取其竞价价格
    private fun readPriceFromLoader(loader: Any?, adInfo: ATAdInfo, field: String): Double {
        return try {
            // The !! makes a null loader throw, and the catch below turns that into 0.0 after
            // printing the stack trace.
            val mgrField = loader!!::class.java.getDeclaredField("mAdLoadManager").apply { isAccessible = true }
            mgrField.get(loader)?.let { mgr ->
                val dField = mgr::class.java.getDeclaredField(field).apply { isAccessible = true }
                dField.get(mgr)?.let { d ->
                    val cField = d::class.java.getDeclaredField("c").apply { isAccessible = true }
                    (cField.get(d) as? ConcurrentHashMap<*, Any>)?.takeIf { it.isNotEmpty() }
                        ?.values?.firstNotNullOfOrNull { adapter ->
                            val hField = adapter::class.java.getDeclaredField("O").apply { isAccessible = true }
                            // firstNotNullOfOrNull stops at the first cached adapter whose O
                            // object has a T string equal to adInfo.adsourceId, and it returns
                            // that object's J double. An empty map or no match gives 0.0.
                            hField.get(adapter)?.let { h ->
                                val tField = h::class.java.getDeclaredField("T").apply { isAccessible = true }
                                val trackId = tField.get(h) as? String
                                // A null T value never matches, so that adapter is skipped.
                                if (trackId != null && trackId == adInfo.adsourceId) {
                                    h::class.java.getDeclaredField("J").apply { isAccessible = true }.getDouble(h)
                                } else null
                            }
                        } ?: 0.0
                } ?: 0.0
            } ?: 0.0
        } catch (t: Throwable) { t.printStackTrace(); 0.0 }
    }

    /**
     * Follows the same path as readBannerPrice but accepts only AdmobATInterstitialAdapter.
     */
    private fun readInterstitialPrice(adInfo: ATAdInfo): Double {
        return try {
            val field = adInfo::class.java.getDeclaredField("a").apply { isAccessible = true }
            when (val adapter = field.get(adInfo)) {
                is AdmobATInterstitialAdapter -> adapter.unitGroupInfo?.let {
                    it::class.java.getDeclaredField("J").apply { isAccessible = true }.getDouble(it)
                } ?: 0.0
                else -> 0.0
            }
        } catch (t: Throwable) { t.printStackTrace(); 0.0 }
    }

    private fun readNativePrice(native: ATNative, adInfo: ATAdInfo): Double {
        // Native prices come from the loader cache rather than from field a of the ad info.
        return readPriceFromLoader(native, adInfo, "d")
    }

    /**
     * Follows the same path as readBannerPrice but accepts only AdmobATSplashAdapter.
     */
    private fun readSplashPrice(adInfo: ATAdInfo): Double {
        return try {
            val field = adInfo::class.java.getDeclaredField("a").apply { isAccessible = true }
            when (val adapter = field.get(adInfo)) {
                is AdmobATSplashAdapter -> adapter.unitGroupInfo?.let {
                    it::class.java.getDeclaredField("J").apply { isAccessible = true }.getDouble(it)
                } ?: 0.0
                else -> 0.0
            }
        } catch (t: Throwable) { t.printStackTrace(); 0.0 }
    }

    // ══════════════════════════════════════════
    //  JSON 构建
    // ══════════════════════════════════════════

    private fun buildInfoJson(adInfo: ATAdInfo, bidPrice: Double): String {
        val base = adInfo.toString()
        // The negated comparison also returns the plain string for NaN, not only for zero or
        // negative prices.
        if (!(bidPrice > 0.0)) return base
        // Nothing catches here, so a toString that is not a JSON object makes JSONException reach
        // the caller.
        val json = JSONObject(base)
        json.put("adsource_price", bidPrice)
        // For example, an adsource_price of 2.5 gives a publisher_revenue of 0.0025.
        json.put("publisher_revenue", bidPrice / 1000.0)
        return json.toString()
    }

    // ══════════════════════════════════════════
    //  AdEventHandler
    // ══════════════════════════════════════════

    private class BidCallbackImpl : AdEventHandler {

        override fun onBannerLoaded(bannerView: ATBannerView?, adInfo: ATAdInfo?, listener: AdLoadListener?) {
            // If any argument is null, the method returns without ever calling the listener.
            if (adInfo == null || bannerView == null || listener == null) return
            if (adInfo.networkFirmId == 2) {
                // Each call creates a new MainScope that nothing cancels. onLoaded runs on the
                // main dispatcher after this method has already returned.
                MainScope().launch {
                    // The cache is read only after the 30 ms delay.
                    delay(30); val price = readPriceFromLoader(bannerView, adInfo, "d")
                    listener.onLoaded(buildInfoJson(adInfo, price))
                }
            } else {
                // Ad info for other firms is delivered synchronously and without a price.
                listener.onLoaded(adInfo.toString())
            }
        }

        override fun getAdSourceName(adInfo: ATAdInfo?): String {
            // A null ad info gives the literal "{}".
            if (adInfo == null) return "{}"
            // The price is taken from the banner adapter in field a, not from the loader cache
            // used by onBannerLoaded.
            return if (adInfo.networkFirmId == 2) buildInfoJson(adInfo, readBannerPrice(adInfo))
            else adInfo.toString()
        }

        override fun getAdPlacementId(adInfo: ATAdInfo?): String {
            if (adInfo == null) return "{}"
            // The price is taken from the splash adapter in field a, while onSplashShown reads the
            // loader cache under field c.
            return if (adInfo.networkFirmId == 2) buildInfoJson(adInfo, readSplashPrice(adInfo))
            else adInfo.toString()
        }

        override fun onNativeLoaded(native: ATNative?, adInfo: ATAdInfo?, listener: AdLoadListener?) {
            // Follows the same null rule and asynchronous path as onBannerLoaded, using loader
            // field d.
            if (adInfo == null || native == null || listener == null) return
            if (adInfo.networkFirmId == 2) {
                MainScope().launch {
                    delay(30); val price = readPriceFromLoader(native, adInfo, "d")
                    listener.onLoaded(buildInfoJson(adInfo, price))
                }
            } else {
                listener.onLoaded(adInfo.toString())
            }
        }

        override fun onSplashShown(splash: ATSplashAd?, adInfo: ATAdInfo?, listener: AdLoadListener?) {
            if (adInfo == null || splash == null || listener == null) return
            if (adInfo.networkFirmId == 2) {
                MainScope().launch {
                    // Splash ads look up the cache under loader field c.
                    delay(30); val price = readPriceFromLoader(splash, adInfo, "c")
                    listener.onLoaded(buildInfoJson(adInfo, price))
                }
            } else {
                listener.onLoaded(adInfo.toString())
            }
        }

        override fun onInterstitialShown(interstitial: ATInterstitial?, adInfo: ATAdInfo?, listener: AdLoadListener?) {
            if (adInfo == null || interstitial == null || listener == null) return
            if (adInfo.networkFirmId == 2) {
                MainScope().launch {
                    // Interstitial ads look up the cache under loader field f.
                    delay(30); val price = readPriceFromLoader(interstitial, adInfo, "f")
                    listener.onLoaded(buildInfoJson(adInfo, price))
                }
            } else {
                listener.onLoaded(adInfo.toString())
            }
        }

        override fun getNativeAdSourceName(native: ATNative?, adInfo: ATAdInfo?): String {
            // Both arguments must be non-null; otherwise the result is "{}".
            if (adInfo == null || native == null) return "{}"
            return if (adInfo.networkFirmId == 2) {
                buildInfoJson(adInfo, readNativePrice(native, adInfo))
            } else adInfo.toString()
        }

        override fun getAdUnitId(adInfo: ATAdInfo?): String {
            if (adInfo == null) return "{}"
            return if (adInfo.networkFirmId == 2) {
                // The price comes from the interstitial adapter in field a, while
                // onInterstitialShown reads the loader cache under field f.
                buildInfoJson(adInfo, readInterstitialPrice(adInfo))
            } else adInfo.toString()
        }
    }
}
