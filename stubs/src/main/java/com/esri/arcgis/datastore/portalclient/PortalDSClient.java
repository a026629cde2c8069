/*
 * Stand-in for the portal's data store client (Elasticsearch, which these machines lack): it keeps the
 * data store's running state and machine name in framework/runtime/datastore.properties of the portal
 * home, so that separate clients agree, and answers from that file.
 */
package com.esri.arcgis.datastore.portalclient;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Properties;

public class PortalDSClient {

	private final File file = new File(System.getProperty("portal.home"), "framework/runtime/datastore.properties");

	public boolean isElasticsearchRunningOnLocal() throws IOException {
		return Boolean.parseBoolean(read().getProperty("running"));
	}

	public void startDataStore(String options) throws IOException {
		write("running", "true");
	}

	public void stopDataStore(String options) throws IOException {
		write("running", "false");
	}

	public void renameMachine(String machineName) throws IOException {
		write("machineName", machineName);
	}

	private Properties read() throws IOException {
		Properties state = new Properties();
		if (file.exists()) {
			try (Reader reader = new FileReader(file)) {
				state.load(reader);
			}
		}
		return state;
	}

	private void write(String key, String value) throws IOException {
		Properties state = read();
		state.setProperty(key, value);
		try (Writer writer = new FileWriter(file)) {
			state.store(writer, null);
		}
	}
}
