/*
 * Reads and writes licensing data in the config store over one connection. This covers the licence
 * manager file and one entitlements file per provider under entitlements/. getEntitlements and
 * putEntitlements build the file name the same way, so a list written for a provider id is read
 * back under that id.
 */
package com.esri.arcgis.portal.admin.core.system;

import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.portal.admin.core.store.ConfigStoreConnection;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SystemManager {

	private final ConfigStoreConnection connection;

	public SystemManager(ConfigStoreConnection connection) {
		this.connection = connection;
	}

	/** The licence manager, license-manager.json of the config store; null when there is none. */
	public LicenseManagerInfo getLicenseManagerInfo() {
		return connection.read("license-manager.json", LicenseManagerInfo::new);
	}

	/** The org entitlements of a provider, entitlements/providerId.json; null when there are none. */
	public EntitlementsInfo getEntitlements(String providerId) {
		JSONArray array = connection.read(getEntitlementsName(providerId), JSONArray::new);
		if (array == null) {
			return null;
		}
		List<JSONObject> entitlements = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			// Each element is re-parsed from its text to turn the org.json object into the
			// JSONObject type that EntitlementsInfo holds.
			entitlements.add(new JSONObject(array.getJSONObject(i).toString()));
		}
		return new EntitlementsInfo(entitlements);
	}

	public void putEntitlements(String providerId, List<JSONObject> entitlements) throws IOException {
		File file = connection.getFile(getEntitlementsName(providerId));
		// Creates the entitlements folder when it is missing. The write then replaces any earlier
		// file for the provider.
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), new JSONArray(entitlements).toString());
	}

	private String getEntitlementsName(String providerId) {
		// The id is used as given, e.g. provider "abc" maps to entitlements/abc.json.
		return "entitlements/" + providerId + ".json";
	}
}
