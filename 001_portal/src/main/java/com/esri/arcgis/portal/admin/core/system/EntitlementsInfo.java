package com.esri.arcgis.portal.admin.core.system;

import com.esri.arcgis.discovery.json.JSONObject;

import java.util.List;

/**
 * The org entitlements of a provider: each {entitlements: {..., effectiveDate}, signature}.
 */
public class EntitlementsInfo {

	private final List<JSONObject> entitlements;

	public EntitlementsInfo(List<JSONObject> entitlements) {
		this.entitlements = entitlements;
	}

	public List<JSONObject> getEntitlements() {
		return entitlements;
	}
}
