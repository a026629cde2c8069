/*
 * Properties tied to one file path. The constructor loads the file when it exists, and save
 * overwrites that same file with the current entries.
 */
package com.esri.arcgis.portal.util;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Properties;

/**
 * The properties of a file, read when created and written back by save().
 */
public class EnhancedProperties extends Properties {

	private final String path;

	public EnhancedProperties(String path) throws IOException {
		this.path = path;
		// A missing file leaves the set empty, and a later save creates the file.
		if (new File(path).exists()) {
			try (Reader reader = new FileReader(path)) {
				load(reader);
			}
		}
	}

	public String getString(String key) {
		return getProperty(key);
	}

	public void save() throws IOException {
		try (Writer writer = new FileWriter(path)) {
			// The null comment means only the timestamp header is written. Earlier comments in the
			// file and the order of its keys are not kept.
			store(writer, null);
		}
	}
}
