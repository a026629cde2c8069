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
		JSONObject info = connection.read("license-manager.json");
		return info == null ? null : new LicenseManagerInfo(info.toString());
	}

	/** The org entitlements of a provider, entitlements/providerId.json; null when there are none. */
	public EntitlementsInfo getEntitlements(String providerId) throws IOException {
		File file = getEntitlementsFile(providerId);
		if (!file.exists()) {
			return null;
		}
		JSONArray array = new JSONArray(Files.readString(file.toPath()));
		List<JSONObject> entitlements = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			entitlements.add(new JSONObject(array.getJSONObject(i).toString()));
		}
		return new EntitlementsInfo(entitlements);
	}

	public void putEntitlements(String providerId, List<JSONObject> entitlements) throws IOException {
		File file = getEntitlementsFile(providerId);
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), new JSONArray(entitlements).toString());
	}

	private File getEntitlementsFile(String providerId) {
		return connection.getFile("entitlements/" + providerId + ".json");
	}
}
