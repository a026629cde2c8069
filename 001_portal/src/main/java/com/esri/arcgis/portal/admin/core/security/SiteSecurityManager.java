/*
 * Reads the security settings from security.json over one config store connection and extracts the
 * token configuration from them. It also passes that same connection to a registered-apps manager.
 */
package com.esri.arcgis.portal.admin.core.security;

import com.esri.arcgis.portal.admin.core.security.oauth.OAuthAppsManager;
import com.esri.arcgis.portal.admin.core.store.ConfigStoreConnection;

public class SiteSecurityManager {

	private final ConfigStoreConnection connection;

	public SiteSecurityManager(ConfigStoreConnection connection) {
		this.connection = connection;
	}

	public SecurityConfig getSecurityConfig() {
		return connection.read("security.json", SecurityConfig::new);
	}

	/** The token configuration; null when the security settings have none. */
	public TokenConfig getTokenConfiguration() {
		SecurityConfig security = getSecurityConfig();
		// Each call rereads security.json. A missing file gives null, the same as a missing
		// tokenConfig key. The nested object is re-parsed from its text so the result is a
		// TokenConfig.
		return security == null || !security.has("tokenConfig") ? null
				: new TokenConfig(security.getJSONObject("tokenConfig").toString());
	}

	public OAuthAppsManager getOAuthAppsManager() {
		return new OAuthAppsManager(connection);
	}
}
