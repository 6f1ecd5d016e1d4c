// Stand-in for the AnyThink SDK's ad-source (unit group) settings; its price sits in field "J", the name
// BidPriceReader reads by reflection.
package com.anythink.core.api;

public class UnitGroupInfo {
    private final double J;

    public UnitGroupInfo(double ecpm) {
        this.J = ecpm;
    }
}
