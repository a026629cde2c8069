package com.esri.arcgis.portal.admin.core.store;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.function.Function;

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

	/** Reads a JSON file of the config store as the given type, made from its text; null when it is absent. */
	public <T> T read(String name, Function<String, T> type) {
		try {
			return ConfigStoreFactory.read(getFile(name), type);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
