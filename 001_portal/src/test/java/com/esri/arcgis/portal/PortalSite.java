/*
 * Builds a small site under the portal home for tests. It points the config folder's connection
 * file at a configstore folder and writes site, security and apps JSON there. It creates the
 * database folder with initdb if needed, starts PostgreSQL and applies sharing-schema.sql. The
 * database helpers read the folder, port and log folder from ConfigManager on each call.
 */
package com.esri.arcgis.portal;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.esri.arcgis.portal.impl.ConfigManager;
import com.esri.arcgis.portal.util.PathFinder;
import com.esri.arcgis.portal.util.PostgresUtil;

import java.io.File;
import java.io.IOException;
import java.lang.ProcessBuilder.Redirect;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.concurrent.Callable;

/** A site on the built portal home, as the README creates it: a config store, and the database made and started. */
public class PortalSite {

	public static final File STORE = new File(PathFinder.getPortalHomeDir(), "configstore");
	public static final File CONNECTION = new File(PathFinder.getConfigDir(), "config-store-connection.json");

	public static void create() throws Exception {
		write(CONNECTION, "{\"connectionString\": \"" + STORE + "\"}");
		write(new File(STORE, "site.json"), "{\"siteKey\": \"site\", \"sitePassword\": \"secret\", \"machines\": [\"localhost\"]}");
		write(new File(STORE, "security.json"), "{\"properties\": {\"disableServicesDirectory\": true, \"trustedServers\": [\"localhost\"]},"
				+ " \"tokenConfig\": {\"sharedKey\": \"sharedkey1234567\"}, \"identityStore\": {\"type\": \"BUILTIN\"}}");
		write(new File(STORE, "apps.json"), "{\"hub\": {\"itemId\": \"hubitem\"}}");
		String db = new ConfigManager().getDBDir();
		// PG_VERSION marks an initialised data folder, so a later create reuses the existing
		// database.
		if (!new File(db, "PG_VERSION").exists()) {
			// Trust authentication lets connect() log in as the current user with an empty
			// password.
			new ProcessBuilder(PathFinder.getDBHomeDir() + "/bin/initdb", "-D", db, "-A", "trust").redirectOutput(Redirect.DISCARD).start().waitFor();
		}
		startDatabase();
		try (Connection connection = PostgresUtil.connect()) {
			// This runs on every create, so the schema script is applied again to an existing
			// database.
			connection.createStatement().execute(new String(PortalSite.class.getResourceAsStream("/sharing-schema.sql").readAllBytes()));
		}
	}

	public static boolean isDatabaseRunning() throws Exception {
		ConfigManager config = new ConfigManager();
		return PostgresUtil.isServerRunning(PathFinder.getDBHomeDir(), config.getDBDir(), config.getDBPort());
	}

	public static void startDatabase() throws Exception {
		ConfigManager config = new ConfigManager();
		new File(config.getLogDir()).mkdirs();
		// pg_ctl status decides this, so calling startDatabase while the server runs does nothing.
		if (!isDatabaseRunning()) {
			PostgresUtil.startServer(PathFinder.getDBHomeDir(), config.getDBDir(), config.getLogDir() + "/test-postgres.log", config.getDBPort());
		}
	}

	public static void stopDatabase() throws Exception {
		ConfigManager config = new ConfigManager();
		PostgresUtil.stopServer(PathFinder.getDBHomeDir(), config.getDBDir(), config.getDBPort());
	}

	public static void write(File file, String text) throws IOException {
		// Parent folders are made first, so configstore and etc need not exist; an existing file
		// is overwritten.
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), text);
	}

	/** Waits until the condition holds, failing after 90 seconds. */
	public static void await(Callable<Boolean> condition) throws Exception {
		// The condition is checked before any sleep, so a true one returns at once; later tries
		// come 200 ms apart, and the assertion fails on the first false check after the deadline.
		for (long end = System.currentTimeMillis() + 90000; !condition.call(); Thread.sleep(200)) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
		}
	}
}
