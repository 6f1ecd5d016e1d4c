// Stand-in for the TradPlus SDK's TPInterstitialAdapter (com.tradplus.ads.base.adapter.interstitial): the base of a custom interstitial adapter.
package com.tradplus.ads.base.adapter.interstitial;

import com.tradplus.ads.base.adapter.TPBaseAdapter;

public abstract class TPInterstitialAdapter extends TPBaseAdapter {
    public abstract void showAd();
}
