package com.esri.arcgis.portal.plugins;

/**
 * High availability: oneTimeRun makes the process monitor's watchdog try each step once, without retries.
 */
public class HAPlugin {

	/**
	 * Static and mutable, so one setting holds for every watchdog in the process.
	 */
	public static boolean oneTimeRun;
}
