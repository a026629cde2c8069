/*
 * Loads admin.properties from beside this class once, when the class is initialised, and returns
 * its values by key.
 */
package com.esri.arcgis.portal.admin;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The portal's own settings, the resource admin.properties.
 */
public class AdminProperties {

	private static final Properties PROPERTIES = new Properties();

	static {
		try (InputStream input = AdminProperties.class.getResourceAsStream("admin.properties")) {
			PROPERTIES.load(input);
		} catch (IOException e) {
			// After this, class initialisation has failed, so every later use of the class throws
			// NoClassDefFoundError.
			throw new ExceptionInInitializerError(e);
		}
	}

	public static String get(String key) {
		return PROPERTIES.getProperty(key);
	}
}
