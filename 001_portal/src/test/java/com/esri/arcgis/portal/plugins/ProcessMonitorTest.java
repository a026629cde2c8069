/*
 * Drives one ProcessMonitor, loaded with monitorInterval 0 and started once before all tests,
 * against the site that PortalSite.create builds. It checks what the monitor does to the web
 * server, the data store, the database and the process-termination file. The tests run in @Order
 * sequence and share that monitor, its log and the processes it manages, so each test starts from
 * the state the previous one left. Effects are observed through HTTP on port 8080, database
 * queries, files under the portal home and recorded log lines.
 */
package com.esri.arcgis.portal.plugins;

import static com.esri.arcgis.portal.PortalSite.await;
import static com.esri.arcgis.portal.PortalSite.isDatabaseRunning;
import static com.esri.arcgis.portal.PortalSite.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.esri.arcgis.datastore.portalclient.PortalDSClient;
import com.esri.arcgis.discovery.logging.Logger;
import com.esri.arcgis.portal.LogRecorder;
import com.esri.arcgis.portal.NodeAgentContext;
import com.esri.arcgis.portal.PortalSite;
import com.esri.arcgis.portal.impl.ConfigManager;
import com.esri.arcgis.portal.util.EnhancedProperties;
import com.esri.arcgis.portal.util.IPUtil;
import com.esri.arcgis.portal.util.PathFinder;
import com.esri.arcgis.portal.util.PostgresUtil;
import com.esri.arcgis.portal.util.TomcatUtil;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The process monitor on the built portal home, with a site, checking every pass (monitorInterval 0). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ProcessMonitorTest {

	/**
	 * Shared by all tests and started only once, so later tests see the processes that earlier
	 * ones made it restart.
	 */
	static final ProcessMonitor monitor = new ProcessMonitor();
	static final LogRecorder log = new LogRecorder("monitor");
	/**
	 * Holds the web server's process id, which test 4 reads to find the process it expects to be
	 * killed.
	 */
	static final File tomcatPid = new File(PathFinder.getPidsDir(), "tomcat.pid");

	@BeforeAll
	static void start() throws Exception {
		PortalSite.create();
		// The context logs under monitor, the same name the LogRecorder above records, so the
		// monitor's messages reach log.
		monitor.load(Map.of("monitorInterval", "0"), new NodeAgentContext(new Logger("monitor")));
		monitor.start();
	}

	@AfterAll
	static void stop() throws Exception {
		monitor.stop();
		log.close();
	}

	/**
	 * True only for an HTTP 200 on port 8080; a refused connection or any other exception counts
	 * as not serving, so it can be polled while the server is down.
	 */
	static boolean serves() {
		try {
			return ((HttpURLConnection) new URL("http://localhost:8080/").openConnection()).getResponseCode() == 200;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * The item id of the first registered_apps row, or null when the table is empty, as it is
	 * right after test 3 deletes its rows.
	 */
	static String registeredItem() throws Exception {
		try (Connection db = PostgresUtil.connect(); ResultSet row = db.createStatement().executeQuery("select item_id from registered_apps")) {
			return row.next() ? row.getString(1) : null;
		}
	}

	@Test
	@Order(1)
	void startsTheStoppedWebServer() throws Exception {
		// Nothing in this test starts the server, so it can come up only through the monitor.
		await(ProcessMonitorTest::serves);
		assertTrue(TomcatUtil.isServerRunning(PathFinder.getWebServerHomeDir()));
	}

	@Test
	@Order(2)
	void startsTheDataStoreUnderThisMachinesName() throws Exception {
		await(() -> new PortalDSClient().isElasticsearchRunningOnLocal());
		String state = Files.readString(new File(PathFinder.getRuntimeDir(), "datastore.properties").toPath());
		assertTrue(state.contains("machineName=" + IPUtil.getFQLocalHost()));
	}

	@Test
	@Order(3)
	void startsTheStoppedDatabaseWithTheAppsAndTokenKey() throws Exception {
		try (Connection db = PostgresUtil.connect()) {
			db.createStatement().execute("delete from registered_apps");
		}
		// Removing the rows and the config file lets the waits below show the monitor restoring
		// both rather than finding leftovers.
		new File(PathFinder.getConfigDir(), "portal-config.properties").delete();
		PortalSite.stopDatabase();
		await(() -> isDatabaseRunning() && "hubitem".equals(registeredItem()));
		await(() -> "sharedkey1234567".equals(new EnhancedProperties(PathFinder.getConfigDir() + "/portal-config.properties").getString("tokenSharedKey")));
		// The same key has to reach the web app's properties file too.
		assertEquals("sharedkey1234567", new EnhancedProperties(PathFinder.getGwConfigPropertiesFilePath()).getString("tokenSharedKey"));
	}

	@Test
	@Order(4)
	void killsTheProcessesMarkedForTerminationAndRestartsTheWebServer() throws Exception {
		// trim drops trailing whitespace in the pid file; get throws when no process has that id.
		ProcessHandle tomcat = ProcessHandle.of(Long.parseLong(Files.readString(tomcatPid.toPath()).trim())).get();
		write(PathFinder.getProcessTerminationFile(), "tomcat\n");
		// Passes only once the process is gone and the monitor has removed the termination file.
		await(() -> !tomcat.isAlive() && !PathFinder.getProcessTerminationFile().exists());
		await(ProcessMonitorTest::serves);
		assertTrue(log.has("KILLING_PROCESS: Killing the processes of tomcat."));
	}

	@Test
	@Order(5)
	void emptiesTheFullWalArchiveUnlessABackupRuns() throws Exception {
		File wal = new File(PathFinder.getPortalHomeDir(), "backup/walarchive/000001");
		wal.getParentFile().mkdirs();
		File backup = new File(PortalSite.STORE, "backup-restore.json");
		// A pending backup marker; while it exists the oversized archive has to stay.
		write(backup, "{\"type\": \"backup\"}");
		try (RandomAccessFile file = new RandomAccessFile(wal, "rw")) {
			// Makes the archive exactly 1073741824 bytes (1024 × 1024 × 1024) without writing any
			// data.
			file.setLength(1073741824);
		}
		await(() -> log.has("WAL_EXCEEDED_MAX_SIZE"));
		assertTrue(wal.exists());
		backup.delete();
		// With the marker deleted, the monitor removes the archive.
		await(() -> !wal.exists());
	}

	@Test
	@Order(6)
	void leavesTheDatabaseOfAnotherHostOrWithoutSiteAlone() throws Exception {
		File dbConnection = new File(new ConfigManager().getDBDir(), "db-connection.json");
		// Points the database connection at another host, so the monitor must leave the local
		// database stopped.
		write(dbConnection, "{\"host\": \"otherhost\"}");
		PortalSite.stopDatabase();
		// Fixed sleeps instead of await, because the test proves that something does not happen
		// within that time.
		Thread.sleep(3000);
		assertFalse(isDatabaseRunning());
		// Hiding the connection file and then deleting db-connection.json leaves no site
		// connection; the database still has to stay down.
		PortalSite.CONNECTION.renameTo(new File(PortalSite.CONNECTION.getPath() + ".off"));
		Thread.sleep(1000);
		dbConnection.delete();
		Thread.sleep(3000);
		assertFalse(isDatabaseRunning());
		new File(PortalSite.CONNECTION.getPath() + ".off").renameTo(PortalSite.CONNECTION);
		// Restoring the file lets the monitor restart the database, so it is running when test 7
		// checks the stop.
		await(PortalSite::isDatabaseRunning);
	}

	@Test
	@Order(7)
	void stopStopsTheWebServerDatabaseAndDataStore() throws Exception {
		monitor.stop();
		assertFalse(TomcatUtil.isServerRunning(PathFinder.getWebServerHomeDir()) || serves());
		assertFalse(isDatabaseRunning() || new PortalDSClient().isElasticsearchRunningOnLocal());
	}
}
