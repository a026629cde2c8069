package com.esri.arcgis.portal.admin.core.system;

import com.esri.arcgis.discovery.json.JSONObject;

/**
 * The licence manager, license-manager.json of the config store.
 */
public class LicenseManagerInfo extends JSONObject {

	public LicenseManagerInfo(String json) {
		super(json);
	}

	public JSONObject toJSON() {
		return this;
	}
}
