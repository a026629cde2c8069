package com.esri.arcgis.portal.admin.core.store;

import com.esri.arcgis.discovery.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * The config store: a folder of JSON files.
 */
public class ConfigStoreConnection {

	private final String connectionString;

	public ConfigStoreConnection(String connectionString) {
		this.connectionString = connectionString;
	}

	public File getFile(String name) {
		return new File(connectionString, name);
	}

	/** Reads a JSON file of the config store; null when it is absent. */
	public JSONObject read(String name) {
		try {
			return ConfigStoreFactory.readConnectionFromDisk(getFile(name).getPath());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
