// Stand-in for the TradPlus SDK's TPLoadAdapterListener (com.tradplus.ads.base.adapter): how an adapter tells
// the SDK it has loaded.
package com.tradplus.ads.base.adapter;

public interface TPLoadAdapterListener {
    void loadAdapterLoaded(Object ad);
}
