package com.esri.arcgis.portal.admin.core.security.oauth;

import com.esri.arcgis.discovery.json.JSONObject;

/**
 * A registered app of the portal: {itemId, ...}.
 */
public class AppsInfo extends JSONObject {

	public AppsInfo(String json) {
		super(json);
	}
}
