package com.esri.arcgis.portal.admin.core.security;

import com.esri.arcgis.discovery.json.JSONObject;

/**
 * The security settings, security.json of the config store: {properties, tokenConfig, identityStore}.
 */
public class SecurityConfig extends JSONObject {

	public SecurityConfig(String json) {
		super(json);
	}

	public JSONObject getProperties() {
		return getJSONObject("properties");
	}
}
