/*
 * Builds portal paths by appending fixed subpaths to the portal.home system property, so they all
 * follow it. No path is checked for existence.
 */
package com.esri.arcgis.portal.util;

import java.io.File;

/**
 * The folders and files of the portal home, the folder named by the system property portal.home.
 */
public class PathFinder {

	public static String getPortalHomeDir() {
		// Null when portal.home is unset, and then the derived paths begin with the text "null",
		// e.g. "null/framework/etc".
		return System.getProperty("portal.home");
	}

	public static String getConfigDir() {
		return getPortalHomeDir() + "/framework/etc";
	}

	public static String getRuntimeDir() {
		return getPortalHomeDir() + "/framework/runtime";
	}

	public static String getWebServerHomeDir() {
		return getRuntimeDir() + "/tomcat";
	}

	public static String getDBHomeDir() {
		return getRuntimeDir() + "/pgsql";
	}

	public static String getPidsDir() {
		return getRuntimeDir() + "/pids";
	}

	public static String getGwConfigPropertiesFilePath() {
		return getConfigDir() + "/gw.properties";
	}

	public static File getProcessTerminationFile() {
		return new File(getConfigDir(), "processes-to-terminate");
	}

	public static File getUpgradeFile() {
		return new File(getConfigDir(), "upgrade");
	}
}
