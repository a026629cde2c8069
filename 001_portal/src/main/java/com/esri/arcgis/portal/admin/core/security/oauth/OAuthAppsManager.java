package com.esri.arcgis.portal.admin.core.security.oauth;

import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.portal.admin.core.store.ConfigStoreConnection;

/**
 * The portal's registered apps, apps.json of the config store: {appId: {itemId, ...}, ...}.
 */
public class OAuthAppsManager {

	private final ConfigStoreConnection connection;

	public OAuthAppsManager(ConfigStoreConnection connection) {
		this.connection = connection;
	}

	public JSONObject getAllApps() {
		JSONObject apps = connection.read("apps.json", JSONObject::new);
		return apps == null ? new JSONObject("{}") : apps;
	}

	/**
	 * The app of the given id; null when there is none. The portal has one org, so orgId is not used.
	 */
	public AppsInfo queryAppsInfo(String appId, String orgId) {
		JSONObject apps = getAllApps();
		return apps.has(appId) ? new AppsInfo(apps.getJSONObject(appId).toString()) : null;
	}
}
