/*
 * Wraps an entitlements JSON object that can be made only through fromJson. toString gives the
 * JSON text that GWContent stores in the item_provisions entitlements column.
 */
package com.esri.gw.data;

import com.esri.gw.util.json.JSONObject;

/** The entitlements of an org for an item. */
public class GWItemOrgEntitlements {

    private final JSONObject entitlements;

    private GWItemOrgEntitlements(JSONObject entitlements) {
        this.entitlements = entitlements;
    }

    public static GWItemOrgEntitlements fromJson(JSONObject json) {
        return new GWItemOrgEntitlements(json);
    }

    @Override
    public String toString() {
        return entitlements.toString();
    }
}
