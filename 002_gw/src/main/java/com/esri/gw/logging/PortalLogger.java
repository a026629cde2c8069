package com.esri.gw.logging;

import com.esri.arcgis.discovery.logging.Logger;

/** The web app's log, the portal's logging under the name com.esri.gw. */
public class PortalLogger {

    private static final Logger LOGGER = new Logger("com.esri.gw");

    public static void log(Level level, Object message) {
        LOGGER.log(com.esri.arcgis.discovery.logging.Level.valueOf(level.name()), message);
    }

    public static void debug(Object message) {
        LOGGER.debug(message);
    }
}
