/*
 * Single shared entry point to the site. It asks the config store factory for a fresh connection
 * on every call and wraps that connection in a security or system manager. A site counts as
 * initialised only when a config store exists and it holds site.json.
 */
package com.esri.arcgis.portal.admin.core.site;

import com.esri.arcgis.portal.admin.core.security.SiteSecurityManager;
import com.esri.arcgis.portal.admin.core.store.ConfigStore;
import com.esri.arcgis.portal.admin.core.store.ConfigStoreConnection;
import com.esri.arcgis.portal.admin.core.store.ConfigStoreFactory;
import com.esri.arcgis.portal.admin.core.system.SystemManager;

import java.io.IOException;

/**
 * The portal's site: its config store.
 */
public class SiteManager {

	private static final SiteManager INSTANCE = new SiteManager();

	public static SiteManager getInstance() {
		return INSTANCE;
	}

	/** True when the config store holds a site. */
	public boolean isSiteInitialized() {
		ConfigStore store = ConfigStoreFactory.getConfigStore();
		// The null check first means a portal with no config store returns false here instead of
		// throwing.
		return store != null && store.getSiteConfig() != null;
	}

	public SiteSecurityManager getSiteSecurityManager() throws IOException {
		return new SiteSecurityManager(getConnection());
	}

	public SystemManager getSystemManager() throws IOException {
		return new SystemManager(getConnection());
	}

	private ConfigStoreConnection getConnection() throws IOException {
		ConfigStoreConnection connection = ConfigStoreFactory.getConfigStoreConnection();
		// Callers of the manager getters must handle this unchecked exception as well as the
		// declared IOException.
		if (connection == null) {
			throw new IllegalStateException("The portal has no site.");
		}
		return connection;
	}
}
