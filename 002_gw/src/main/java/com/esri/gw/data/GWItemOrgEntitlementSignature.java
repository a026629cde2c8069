package com.esri.gw.data;

/** The stored entitlements of an org for an item, with their provider's signature. */
public class GWItemOrgEntitlementSignature {

    private final String entitlementString;
    private final String signature;

    public GWItemOrgEntitlementSignature(String entitlementString, String signature) {
        this.entitlementString = entitlementString;
        this.signature = signature;
    }

    public String getEntitlementString() {
        return entitlementString;
    }

    public String getSignature() {
        return signature;
    }
}
