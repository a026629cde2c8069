/*
 * Copies the entries of gw.properties whose names start with portal. into a private Properties,
 * keeping the prefix in each key. init clears the copy first, so a repeated call drops entries
 * removed from the file.
 */
package com.esri.gw.account;

import com.esri.arcgis.portal.util.EnhancedProperties;
import com.esri.arcgis.portal.util.PathFinder;

import java.io.IOException;
import java.util.Properties;

/** The portal's own entries of gw.properties, those named portal.*. */
public class GWInfo {

    private final Properties portal = new Properties();

    public void init() throws IOException {
        EnhancedProperties settings = new EnhancedProperties(PathFinder.getGwConfigPropertiesFilePath());
        portal.clear();
        for (String name : settings.stringPropertyNames()) {
            if (name.startsWith("portal.")) {
                portal.setProperty(name, settings.getString(name));
            }
        }
    }
}
