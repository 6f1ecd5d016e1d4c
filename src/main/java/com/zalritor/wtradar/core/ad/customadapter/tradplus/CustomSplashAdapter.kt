/*
 * Connects a custom bidding source to the TradPlus splash flow in the same way. getC2SBidding
 * stores the token listener and then loads, and the load registers the placement once. A bid
 * fetched on the main scope sets isReady and is reported as ecpm, while a missing bid or a missing
 * listener reports failure.
 */
package com.zalritor.wtradar.core.ad.customadapter.tradplus

import android.content.Context
import com.tradplus.ads.base.adapter.TPBaseAdapter
import com.tradplus.ads.base.adapter.splash.TPSplashAdapter
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import t4.C2sBidding

class CustomSplashAdapter() : TPSplashAdapter(), C2sBidding {
    /**
     * getCustomShowData returns this map as is.
     */
    private val customMap: Map<String, Any> = mutableMapOf("custom" to "admob")

    private var onC2STokenListener: TPBaseAdapter.OnC2STokenListener? = null
    private var placementId = ""
    private var isReady = false
    private var isRegister = false

    // 注销当前广告位并重置注册状态
    override fun clean() {
        // Unregisters the most recently loaded placementId and resets isRegister, so the next load
        // registers again.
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
        // Storing the listener first lets loadCustomAd signal the load listener and deliver the
        // bid result to it.
        onC2STokenListener = listener
        loadCustomAd(context, serverExtras, localExtras)
    }

    override fun getCustomShowData(): Map<String, Any> = customMap

    override fun getNetworkName(): String = "custom"

    override fun getNetworkVersion(): String = ""

    override fun isReady(): Boolean = isReady

    override fun showAd() {
    }

    override fun loadCustomAd(
        context: Context?,
        serverExtras: Map<String, Any>?,
        localExtras: Map<String, String>?,
    ) {
        val isPreload = serverExtras?.get("isPreload") as? Boolean ?: false
        // If placementID is missing or is not a String, it becomes "", and that empty value is
        // what gets registered.
        placementId = serverExtras?.get("placementID") as? String ?: ""

        if (!isRegister) {
            register(placementId)
            isRegister = true
        }

        // Load success is signalled before the bid is requested, and only in the bidding path
        // where a token listener is set.
        if (onC2STokenListener != null && mLoadAdapterListener != null) {
            // 请求前先回调 loadAdapterLoaded 给 sdk
            mLoadAdapterListener.loadAdapterLoaded(null)
        }

        MainScope().launch {
            val bid = getC2sBid(placementId, isPreload)
            if (bid != null) {
                isReady = true

                // 没有监听器时按失败处理
                val result = onC2STokenListener?.onC2SBiddingResult(mapOf("ecpm" to bid.price))
                if (result != null) {
                    return@launch
                }
            }

            isReady = false
            // The failure call does nothing when no listener is set, but isReady has already been
            // reset.
            onC2STokenListener?.onC2SBiddingFailed("", "ecpm is empty")
        }
    }

}
