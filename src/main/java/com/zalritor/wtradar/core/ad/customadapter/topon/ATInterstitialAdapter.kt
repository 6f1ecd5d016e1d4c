/*
 * Answers the ad SDK's client-to-server bidding for interstitials with a price from the C2sBidding
 * defaults, and never loads or shows anything. startBiddingRequest stores the placement, registers
 * it once, then resolves the bid in a coroutine that sets isReady and notifies the listener.
 * destory unregisters whatever id the latest request stored.
 */
package com.zalritor.wtradar.core.ad.customadapter.topon

import android.app.Activity
import android.content.Context
import com.anythink.core.api.ATAdConst
import com.anythink.core.api.ATBiddingListener
import com.anythink.core.api.ATBiddingResult
import com.anythink.interstitial.unitgroup.api.CustomInterstitialAdapter
import java.util.UUID
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import t4.C2sBidding
import t4.C2sBidResult

/**
 * Interstitial adapter that answers client-side bids with a result obtained through C2sBidding. It
 * loads nothing itself.
 */
class ATInterstitialAdapter : CustomInterstitialAdapter(), C2sBidding {

    private var customMap = mapOf("custom" to "admob")
    /**
     * Set only by a bid that produced a result; customUnready and a failed bid clear it.
     */
    private var isReady = false
    private var placementID = ""
    /**
     * Stops later bidding requests from calling register again; destory resets it so the next
     * request registers anew.
     */
    private var isRegister = false

    override fun customUnready() {
        isReady = false
    }

    override fun destory() {
        unregister(placementID)
        isRegister = false
    }

    override fun getNetworkInfoMap(): Map<String, Any> {
        return customMap
    }

    override fun getNetworkName(): String {
        return "custom"
    }

    override fun getNetworkPlacementId(): String {
        return placementID
    }

    override fun getNetworkSDKVersion(): String {
        return ""
    }

    override fun isAdReady(): Boolean {
        return isReady
    }

    override fun show(activity: Activity?) {
    }

    override fun startBiddingRequest(
        context: Context?,
        serverExtras: Map<String, Any>?,
        localExtras: Map<String, Any>?,
        biddingListener: ATBiddingListener
    ): Boolean {
        // Missing or wrongly typed extras fall back to defaults: an "isPreload" given as the
        // string "true" fails the Boolean cast and becomes false, and a missing "placementID"
        // becomes an empty string.
        val isPreload = localExtras?.get("isPreload") as? Boolean ?: false;
        placementID = localExtras?.get("placementID") as? String ?: ""
        // Only the first request after creation or after destory registers, so a later request
        // with a different id updates placementID without registering it.
        if (!isRegister){
            register(placementID)
            isRegister = true
        }

        // The method returns true at once, and the outcome reaches the listener later from the
        // main dispatcher.
        MainScope().launch {
            val c2sBidResult = getC2sBid(placementID, isPreload)

            if (c2sBidResult != null) {
                val token = UUID.randomUUID().toString()
                val currency = ATAdConst.CURRENCY.USD

                this@ATInterstitialAdapter.isReady = true

                biddingListener.onC2SBiddingResultWithCache(
                    ATBiddingResult.success(c2sBidResult.price, token, null, currency),
                    null
                )

            } else {
                isReady = false
                biddingListener.onC2SBiddingResultWithCache(
                    ATBiddingResult.fail("bid failed"),
                    null
                )
            }
        }
        return true;
    }
    override fun loadCustomNetworkAd(
        context: Context?,
        serverExtra: Map<String, Any>?,
        localExtra: Map<String, Any>?
    ) {
    }

    override suspend fun getC2sBid(placementId: String, isPreload: Boolean): C2sBidResult? {
        return super<C2sBidding>.getC2sBid(placementId, isPreload)
    }

    override fun register(placementId: String) {
        super<C2sBidding>.register(placementId)
    }

    override fun unregister(placementId: String) {
        super<C2sBidding>.unregister(placementId)
    }

}
