package com.esri.arcgis.portal.util;

import com.esri.arcgis.portal.impl.ConfigManager;

import java.lang.ProcessBuilder.Redirect;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * Runs PostgreSQL through home/bin/pg_ctl on a data folder, listening on localhost only.
 */
public class PostgresUtil {

	public static void startServer(String home, String dataDir, String logFile, int port) throws Exception {
		if (pgCtl(home, "start", "-w", "-D", dataDir, "-l", logFile, "-o", "-p " + port + " -k ''") != 0) {
			throw new IllegalStateException("PostgreSQL did not start; see " + logFile);
		}
	}

	public static void stopServer(String home, String dataDir, int port) throws Exception {
		pgCtl(home, "stop", "-w", "-m", "fast", "-D", dataDir);
	}

	public static boolean isServerRunning(String home, String dataDir, int port) throws Exception {
		return pgCtl(home, "status", "-D", dataDir) == 0;
	}

	/** A connection to the web app's database on this machine, as the user the processes run as. */
	public static Connection connect() throws SQLException {
		return DriverManager.getConnection("jdbc:postgresql://localhost:" + new ConfigManager().getDBPort() + "/postgres",
				System.getProperty("user.name"), "");
	}

	private static int pgCtl(String home, String... args) throws Exception {
		ProcessBuilder builder = new ProcessBuilder(home + "/bin/pg_ctl");
		builder.command().addAll(Arrays.asList(args));
		return builder.redirectErrorStream(true).redirectOutput(Redirect.DISCARD).start().waitFor();
	}
}
