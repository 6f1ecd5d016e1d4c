// Stand-in for the AnyThink SDK's ATBiddingListener (com.anythink.core.api): where an adapter reports a
// client-side bid.
package com.anythink.core.api;

public interface ATBiddingListener {
    void onC2SBiddingResultWithCache(ATBiddingResult result, BaseAd baseAd);
}
