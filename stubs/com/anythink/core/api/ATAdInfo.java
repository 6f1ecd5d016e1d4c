// Stand-in for the AnyThink (TopOn) SDK's ATAdInfo (com.anythink.core.api): the info of a loaded ad.
// Field "a" holds the adapter that filled the ad, as BidPriceReader reads it by reflection.
package com.anythink.core.api;

import org.json.JSONException;
import org.json.JSONObject;

public class ATAdInfo {
    private final int networkFirmId;
    private final String adsourceId;
    private final Object a;

    public ATAdInfo(int networkFirmId, String adsourceId, Object adapter) {
        this.networkFirmId = networkFirmId;
        this.adsourceId = adsourceId;
        this.a = adapter;
    }

    public int getNetworkFirmId() {
        return networkFirmId;
    }

    public String getAdsourceId() {
        return adsourceId;
    }

    /** The info as JSON text, as the SDK gives it. */
    @Override
    public String toString() {
        try {
            return new JSONObject().put("network_firm_id", networkFirmId).put("adsource_id", adsourceId).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
