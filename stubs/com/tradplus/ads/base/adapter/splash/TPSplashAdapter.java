// Stand-in for the TradPlus SDK's TPSplashAdapter (com.tradplus.ads.base.adapter.splash): the base of a custom splash adapter.
package com.tradplus.ads.base.adapter.splash;

import com.tradplus.ads.base.adapter.TPBaseAdapter;

public abstract class TPSplashAdapter extends TPBaseAdapter {
    public abstract void showAd();
}
