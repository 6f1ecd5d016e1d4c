// Stand-in for the AnyThink SDK's ATBaseAdAdapter (com.anythink.core.api): the base of network adapters.
package com.anythink.core.api;

public abstract class ATBaseAdAdapter {
    private UnitGroupInfo unitGroupInfo;

    public UnitGroupInfo getUnitGroupInfo() {
        return unitGroupInfo;
    }

    /** The SDK sets the ad source this adapter serves before loading it. */
    public void setUnitGroupInfo(UnitGroupInfo unitGroupInfo) {
        this.unitGroupInfo = unitGroupInfo;
    }
}
