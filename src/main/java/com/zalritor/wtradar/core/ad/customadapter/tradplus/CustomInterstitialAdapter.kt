/*
 * Connects a custom bidding source to the TradPlus interstitial flow. The SDK calls getC2SBidding,
 * which stores the token listener and runs loadCustomAd. loadCustomAd registers the placement
 * once, signals the load listener, then fetches a bid on the main scope and reports its price as
 * ecpm or reports failure.
 */
package com.zalritor.wtradar.core.ad.customadapter.tradplus

import android.content.Context
import com.tradplus.ads.base.adapter.TPBaseAdapter
import com.tradplus.ads.base.adapter.interstitial.TPInterstitialAdapter
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import t4.C2sBidding

class CustomInterstitialAdapter() : TPInterstitialAdapter(), C2sBidding {
    /**
     * getCustomShowData returns this same instance on every call.
     */
    private val customMap: Map<String, Any> = mutableMapOf("custom" to "admob")

    private var onC2STokenListener: TPBaseAdapter.OnC2STokenListener? = null
    private var placementId = ""
    private var isReady = false
    private var isRegister = false

    // 注销当前广告位并重置注册状态
    override fun clean() {
        super.clean()
        unregister(placementId)
        isRegister = false
    }

    override fun customUnready() {
        isReady = false
    }

    override fun getC2SBidding(
        context: Context?,
        serverExtras: Map<String, Any>?,
        localExtras: Map<String, String>?,
        listener: TPBaseAdapter.OnC2STokenListener?
    ) {
        // Must be set before loadCustomAd runs, because that method reads it to decide whether to
        // signal the load listener and where to send the bid.
        onC2STokenListener = listener
        loadCustomAd(context, serverExtras, localExtras)
    }

    override fun getCustomShowData(): Map<String, Any> = customMap

    override fun getNetworkName(): String = "custom"

    override fun getNetworkVersion(): String = ""

    override fun isReady(): Boolean = isReady

    override fun showAd() {
        // 这里不展示广告
    }

    override fun loadCustomAd(
        context: Context?,
        serverExtras: Map<String, Any>?,
        localExtras: Map<String, String>?,
    ) {
        // A value of the wrong type falls back to the default, so the string "true" gives false
        // and a numeric placementID gives "".
        val isPreload = serverExtras?.get("isPreload") as? Boolean ?: false
        placementId = serverExtras?.get("placementID") as? String ?: ""

        // Registration happens once until clean resets the flag, even if later loads bring another
        // placementID.
        if (!isRegister) {
            register(placementId)
            isRegister = true
        }

        if (onC2STokenListener != null && mLoadAdapterListener != null) {
            // 请求前先回调 loadAdapterLoaded 给 sdk
            mLoadAdapterListener.loadAdapterLoaded(null)
        }

        // The bid runs on a new main-thread scope, so the result arrives after loadCustomAd has
        // returned.
        MainScope().launch {
            val bid = getC2sBid(placementId, isPreload)
            if (bid != null) {
                isReady = true

                // 没有监听器时按失败处理
                val result = onC2STokenListener?.onC2SBiddingResult(mapOf("ecpm" to bid.price))
                // result is null only when no listener is set, and then the code falls through to
                // the failure path.
                if (result != null) {
                    return@launch
                }
            }

            // Reached when there is no bid or no listener; it clears readiness so isReady reports
            // false.
            isReady = false
            onC2STokenListener?.onC2SBiddingFailed("", "ecpm is empty")
        }
    }

}
