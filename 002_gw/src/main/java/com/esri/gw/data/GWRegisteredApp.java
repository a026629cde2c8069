package com.esri.gw.data;

/** An app registered with the web app: its id (the entitlement provider's) and its item. */
public class GWRegisteredApp {

    private final String appId;
    private final String itemId;

    public GWRegisteredApp(String appId, String itemId) {
        this.appId = appId;
        this.itemId = itemId;
    }

    public String getAppId() {
        return appId;
    }

    public String getItemId() {
        return itemId;
    }
}
