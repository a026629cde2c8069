package com.esri.arcgis.portal.admin.core.store;

import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.portal.util.PathFinder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.Function;

public class ConfigStoreFactory {

	/** The config store that config-store-connection.json names; null when there is none (no site). */
	public static ConfigStoreConnection getConfigStoreConnection() throws IOException {
		// The connection file sits in the config folder, and its connectionString names the store.
		JSONObject json = readConnectionFromDisk(PathFinder.getConfigDir() + "/config-store-connection.json");
		return json == null ? null : new ConfigStoreConnection(json.getString("connectionString"));
	}

	/** The config store; null when there is none. */
	public static ConfigStore getConfigStore() {
		try {
			ConfigStoreConnection connection = getConfigStoreConnection();
			return connection == null ? null : new ConfigStore(connection);
		} catch (IOException e) {
			return null;
		}
	}

	/** Reads a JSON file; null when it is absent. */
	public static JSONObject readConnectionFromDisk(String path) throws IOException {
		return read(new File(path), JSONObject::new);
	}

	/** Reads a file as the given type, made from its text; null when it is absent. */
	static <T> T read(File file, Function<String, T> type) throws IOException {
		// An absent file gives null without calling type. A file that exists but can't be read
		// throws IOException.
		return file.exists() ? type.apply(Files.readString(file.toPath())) : null;
	}
}
