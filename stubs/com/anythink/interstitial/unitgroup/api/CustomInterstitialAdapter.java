// Stand-in for the AnyThink SDK's CustomInterstitialAdapter (com.anythink.interstitial.unitgroup.api): the base of a custom
// interstitial network adapter, which the SDK loads by class name.
package com.anythink.interstitial.unitgroup.api;

import android.app.Activity;
import android.content.Context;
import com.anythink.core.api.ATBaseAdAdapter;
import com.anythink.core.api.ATBiddingListener;
import java.util.Map;

public abstract class CustomInterstitialAdapter extends ATBaseAdAdapter {
    public abstract void destory();

    public abstract Map<String, Object> getNetworkInfoMap();

    public abstract String getNetworkName();

    public abstract String getNetworkPlacementId();

    public abstract String getNetworkSDKVersion();

    public abstract boolean isAdReady();

    public abstract void loadCustomNetworkAd(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra);

    /** Client-side bidding; an adapter that does not bid answers false. */
    public boolean startBiddingRequest(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra,
                                       ATBiddingListener biddingListener) {
        return false;
    }

    public abstract void show(Activity activity);
}
