package com.esri.arcgis.portal.admin.core.store;

import com.esri.arcgis.discovery.json.JSONObject;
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
		JSONObject site = connection.read("site.json");
		return site == null ? null : new SiteConfig(site.toString());
	}

	public ArrayList<PortalMachine> getAllPortalMachines() {
		ArrayList<PortalMachine> machines = new ArrayList<PortalMachine>();
		for (Object name : getSiteConfig().getJSONArray("machines")) {
			machines.add(new PortalMachine((String) name));
		}
		return machines;
	}
}
