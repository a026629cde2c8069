/*
 * Reads site.json through a config store connection and turns the machine names it lists into
 * PortalMachine objects.
 */
package com.esri.arcgis.portal.admin.core.store;

import com.esri.arcgis.portal.admin.core.security.SiteConfig;
import com.esri.arcgis.portal.admin.rest.machines.PortalMachine;

import java.util.ArrayList;

public class ConfigStore {

	private final ConfigStoreConnection connection;

	public ConfigStore(ConfigStoreConnection connection) {
		this.connection = connection;
	}

	/** The site, site.json; null when there is none. */
	public SiteConfig getSiteConfig() {
		return connection.read("site.json", SiteConfig::new);
	}

	public ArrayList<PortalMachine> getAllPortalMachines() {
		ArrayList<PortalMachine> machines = new ArrayList<PortalMachine>();
		// Requires site.json to exist and to hold a machines array of strings. Each name becomes
		// one PortalMachine, in array order.
		for (Object name : getSiteConfig().getJSONArray("machines")) {
			machines.add(new PortalMachine((String) name));
		}
		return machines;
	}
}
