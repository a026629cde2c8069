/* Stand-in for the portal's discovery logging Level: the java.util.logging level of each. */
package com.esri.arcgis.discovery.logging;

public enum Level {
	SEVERE(java.util.logging.Level.SEVERE),
	WARNING(java.util.logging.Level.WARNING),
	INFO(java.util.logging.Level.INFO),
	VERBOSE(java.util.logging.Level.FINER),
	DEBUG(java.util.logging.Level.FINE);

	final java.util.logging.Level level;

	Level(java.util.logging.Level level) {
		this.level = level;
	}
}
