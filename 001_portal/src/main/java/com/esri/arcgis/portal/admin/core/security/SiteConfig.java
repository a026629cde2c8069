package com.esri.arcgis.portal.admin.core.security;

import com.esri.arcgis.discovery.json.JSONObject;

/**
 * The site, site.json of the config store: {siteKey, sitePassword, machines}.
 */
public class SiteConfig extends JSONObject {

	public SiteConfig(String json) {
		super(json);
	}

	public String getSiteKey() {
		return getString("siteKey");
	}

	public String getSitePassword() {
		return getString("sitePassword");
	}
}
