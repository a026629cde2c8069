package com.esri.arcgis.portal.impl;

import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.portal.NodeAgentException;
import com.esri.arcgis.portal.admin.core.store.ConfigStoreFactory;
import com.esri.arcgis.portal.util.PathFinder;

import java.util.Map;

public abstract class Manager {

	public abstract void load() throws NodeAgentException;

	/**
	 * Reads the JSON file of the given name in the config folder.
	 *
	 * @return its content, or null when it is absent
	 */
	protected Map load(String name) throws Exception {
		// The name is joined to the config folder as it stands. A name with slashes reaches into
		// subfolders.
		JSONObject json = ConfigStoreFactory.readConnectionFromDisk(PathFinder.getConfigDir() + "/" + name);
		return json == null ? null : json.toMap();
	}
}
