package com.esri.arcgis.portal.admin.core.system;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

/**
 * The licensed apps, the resource licensed-apps.properties: entitlement provider id = app name.
 */
public class LicensedAppsProperties {

	public static Map<Object, Object> getLicensedAppInfos() throws IOException {
		Properties apps = new Properties();
		try (InputStream input = LicensedAppsProperties.class.getResourceAsStream("licensed-apps.properties")) {
			apps.load(input);
		}
		return apps;
	}
}
