/*
 * Wraps the tokenConfig JSON object so that its shared key can be read.
 */
package com.esri.arcgis.portal.admin.core.security;

import com.esri.arcgis.discovery.json.JSONObject;

/**
 * The token configuration, tokenConfig of security.json.
 */
public class TokenConfig extends JSONObject {

	public TokenConfig(String json) {
		super(json);
	}

	public String getSharedKey() {
		return getString("sharedKey");
	}
}
