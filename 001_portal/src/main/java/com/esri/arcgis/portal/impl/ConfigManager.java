/*
 * Derives the database and log folders from the portal home and reads the database port from
 * admin.properties.
 */
package com.esri.arcgis.portal.impl;

import com.esri.arcgis.portal.admin.AdminProperties;
import com.esri.arcgis.portal.util.PathFinder;

public class ConfigManager {

	public String getDBDir() {
		return PathFinder.getPortalHomeDir() + "/db";
	}

	public int getDBPort() {
		// Throws NumberFormatException when dbPort is absent or not an integer.
		return Integer.parseInt(AdminProperties.get("dbPort"));
	}

	public String getLogDir() {
		return PathFinder.getPortalHomeDir() + "/logs";
	}
}
