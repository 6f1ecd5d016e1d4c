// Stand-in for the TradPlus SDK's TPBaseAdapter (com.tradplus.ads.base.adapter): the base of a custom network
// adapter, which the SDK loads by class name and gives a load listener before loading.
package com.tradplus.ads.base.adapter;

import android.content.Context;
import java.util.Map;

public abstract class TPBaseAdapter {
    public TPLoadAdapterListener mLoadAdapterListener;

    /** Where a client-side bid is reported. */
    public interface OnC2STokenListener {
        void onC2SBiddingResult(Map<String, Object> result);

        void onC2SBiddingFailed(String code, String msg);
    }

    public abstract void loadCustomAd(Context context, Map<String, Object> serverExtras, Map<String, String> localExtras);

    /** Client-side bidding; an adapter that does not bid leaves the listener unanswered. */
    public void getC2SBidding(Context context, Map<String, Object> serverExtras, Map<String, String> localExtras,
                              OnC2STokenListener listener) {
    }

    public abstract Map<String, Object> getCustomShowData();

    public abstract String getNetworkName();

    public abstract String getNetworkVersion();

    public abstract boolean isReady();

    /** Releases the adapter: drops the SDK's load listener. */
    public void clean() {
        mLoadAdapterListener = null;
    }
}
