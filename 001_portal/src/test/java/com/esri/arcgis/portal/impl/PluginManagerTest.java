/*
 * Tests PluginManager on a temporary portal home. Each test writes framework/etc/nodeagent.json,
 * which maps plug-in class names to their settings, and then drives the manager's load, install,
 * start, stop, pause, resume and uninstall. RecordingPlugin appends each call it gets to CALLS,
 * and the tests compare that order. PeriodicPlugin counts its timer runs with a semaphore. Two
 * LogRecorders capture the test logger and the manager's logger.
 */
package com.esri.arcgis.portal.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.esri.arcgis.discovery.logging.Logger;
import com.esri.arcgis.portal.LogRecorder;
import com.esri.arcgis.portal.NodeAgentContext;
import com.esri.arcgis.portal.NodeAgentException;
import com.esri.arcgis.portal.NodeAgentPeriodicTask;
import com.esri.arcgis.portal.NodeAgentPlugin;
import com.esri.arcgis.portal.plugins.UninstallPlugin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PluginManagerTest {

	/**
	 * Static because the config names plug-ins by class, so the test holds no reference to them;
	 * setUp clears it.
	 */
	static final List<String> CALLS = new ArrayList<String>();

	@TempDir
	File home;
	private String builtHome;
	private PluginManager manager = new PluginManager(new NodeAgentContext(new Logger("test")));
	/**
	 * JUnit makes a new test instance for each method, so each test gets a fresh manager and
	 * recorders; tearDown closes the recorders.
	 */
	private LogRecorder log = new LogRecorder("test");
	private LogRecorder managerLog = new LogRecorder(PluginManager.class.getName());

	/** Records the calls it gets; its settings give its name and say whether it claims to be periodic. */
	public static class RecordingPlugin implements NodeAgentPlugin {
		private String name;
		private boolean periodic;

		public String getName() { return name; }
		public void load(Map<String, String> properties, NodeAgentContext context) {
			name = properties.get("name");
			periodic = Boolean.parseBoolean(properties.get("periodic"));
			CALLS.add("load " + name);
		}
		public void install() { CALLS.add("install " + name); }
		public void start() { CALLS.add("start " + name); }
		public void stop() { CALLS.add("stop " + name); }
		/**
		 * Tells whether the war still exists when this plug-in uninstalls, which shows the order
		 * of uninstall steps.
		 */
		public void uninstall() { CALLS.add("uninstall " + name + (war().exists() ? " before the war is removed" : "")); }
		public void pausePlugin(String pluginName) { CALLS.add("pause " + pluginName); }
		public void resumePlugin(String pluginName) { CALLS.add("resume " + pluginName); }
		public boolean isPeriodicTask() { return periodic; }
		public long getPeriodicInterval() { return 1; }
	}

	public static class PeriodicPlugin extends NodeAgentPeriodicTask {
		/**
		 * Set by load, so the test can reach the instance the manager made.
		 */
		static PeriodicPlugin loaded;
		/**
		 * Released once per run, so tryAcquire waits for one run.
		 */
		final Semaphore ran = new Semaphore(0);

		public void run() { ran.release(); }
		public String getName() { return "periodic"; }
		public void load(Map<String, String> properties, NodeAgentContext context) { loaded = this; }
		public void install() { }
		public void start() { }
		public void stop() { }
		public void uninstall() { }
		public void pausePlugin(String pluginName) { }
		public void resumePlugin(String pluginName) { }
		public boolean isPeriodicTask() { return true; }
		public long getPeriodicInterval() { return 1; }
	}

	@BeforeEach
	void setUp() {
		// Keeps the previous portal.home for tearDown, so paths built from portal.home, such as
		// war(), point into the temporary folder.
		builtHome = System.setProperty("portal.home", home.getPath());
		CALLS.clear();
	}

	@AfterEach
	void tearDown() {
		System.setProperty("portal.home", builtHome);
		log.close();
		managerLog.close();
	}

	private void config(String json) throws IOException {
		File etc = new File(home, "framework/etc");
		etc.mkdirs();
		Files.writeString(new File(etc, "nodeagent.json").toPath(), json);
	}

	private static File war() {
		return new File(System.getProperty("portal.home"), "framework/runtime/tomcat/webapps/sharing.war");
	}

	private static File create(File file) throws IOException {
		file.getParentFile().mkdirs();
		file.createNewFile();
		return file;
	}

	@Test
	void loadCreatesAndRegistersEachNamedPlugin() throws Exception {
		config("{\"" + RecordingPlugin.class.getName() + "\": {\"name\": \"a\"}}");
		manager.load();
		manager.install();
		assertEquals(List.of("load a", "install a"), CALLS);
	}

	@Test
	void loadSkipsWhatItMayAndFailsOnTheRest() throws Exception {
		// No nodeagent.json exists yet, and load must still succeed.
		manager.load();
		// Both entries are bad but marked ignoreError, so load must not throw.
		config("{\"java.lang.String\": {\"ignoreError\": \"true\"}, \"no.such.Plugin\": {\"ignoreError\": \"true\"}}");
		manager.load();
		manager.start();
		assertTrue(managerLog.has("Class java.lang.String is not a node agent plug-in."));
		config("{\"java.lang.String\": {}}");
		// Without ignoreError, or with it false, the same faults make load throw.
		assertThrows(NodeAgentException.class, manager::load);
		config("{\"no.such.Plugin\": {\"ignoreError\": \"false\"}}");
		assertThrows(NodeAgentException.class, manager::load);
		assertEquals(List.of(), CALLS);
	}

	@Test
	void startRunsPeriodicPluginsOnTheTimerAndStopCancelsThemTillTheyResumeOrStartAgain() throws Exception {
		config("{\"" + PeriodicPlugin.class.getName() + "\": {}, \"" + RecordingPlugin.class.getName() + "\": {\"name\": \"a\"}}");
		manager.load();
		manager.start();
		// The interval is one minute, so a run within 10 s shows that the first run follows start
		// without waiting an interval.
		assertTrue(PeriodicPlugin.loaded.ran.tryAcquire(10, TimeUnit.SECONDS));
		manager.pausePlugin("periodic");
		manager.resumePlugin("periodic");
		assertTrue(PeriodicPlugin.loaded.ran.tryAcquire(10, TimeUnit.SECONDS));
		manager.stop();
		// False here shows that stop already cancelled the last scheduled timer task.
		assertFalse(PeriodicPlugin.loaded.cancel());
		manager.start();
		// A second start in a row must still schedule the periodic plug-in, and the recording
		// plug-in sees both starts.
		manager.start();
		assertTrue(PeriodicPlugin.loaded.ran.tryAcquire(10, TimeUnit.SECONDS));
		manager.stop();
		assertEquals(List.of("load a", "start a", "stop a", "start a", "start a", "stop a"), CALLS);
	}

	@Test
	void aPluginThatClaimsToBePeriodicMustBeAPeriodicTask() throws Exception {
		config("{\"" + RecordingPlugin.class.getName() + "\": {\"name\": \"a\", \"periodic\": \"true\"}}");
		manager.load();
		// The check fails at start, not at load.
		RuntimeException e = assertThrows(RuntimeException.class, manager::start);
		assertEquals("Plug-in a says it is periodic but is not a NodeAgentPeriodicTask.", e.getMessage());
	}

	@Test
	void pauseAndResumeReachThePluginOfTheName() throws Exception {
		config("{\"" + PeriodicPlugin.class.getName() + "\": {}, \"" + RecordingPlugin.class.getName() + "\": {\"name\": \"a\"}}");
		manager.load();
		manager.pausePlugin("a");
		manager.resumePlugin("a");
		// Calls reach the plug-in of the name without any start; PeriodicPlugin records nothing.
		assertEquals(List.of("load a", "pause a", "resume a"), CALLS);
	}

	@Test
	void uninstallRunsTheUninstallPluginLast() throws Exception {
		// UninstallPlugin is listed first but must run after the recording plug-in.
		config("{\"" + UninstallPlugin.class.getName() + "\": {}, \"" + RecordingPlugin.class.getName() + "\": {\"name\": \"a\"}}");
		create(war());
		manager.load();
		manager.uninstall();
		assertEquals(List.of("load a", "uninstall a before the war is removed"), CALLS);
		assertFalse(war().exists());
	}

	@Test
	void uninstallPluginRemovesTheListedRuntimeFiles() throws Exception {
		config("{\"" + UninstallPlugin.class.getName() + "\": {}}");
		File other = create(new File(war().getParentFile(), "readme.txt"));
		// The folder kept here is the tomcat work folder, two levels above x.class.
		File work = create(new File(home, "framework/runtime/tomcat/work/Catalina/x.class")).getParentFile().getParentFile();
		File logs = create(new File(home, "logs/a.log")).getParentFile();
		File kept = create(new File(logs, "b.txt"));
		manager.load();
		// Each pass recreates the war and the state file, once without and once with the upgrade
		// marker.
		for (boolean upgrade : new boolean[] {false, true}) {
			if (upgrade) {
				create(new File(home, "framework/etc/upgrade"));
			}
			File state = create(new File(home, "framework/runtime/datastore.properties"));
			create(war());
			manager.uninstall();
			assertFalse(war().exists() || work.exists() || state.exists() || new File(logs, "a.log").exists());
			// Other files in the same folders must survive, so only the listed names are removed.
			assertTrue(other.exists() && kept.exists());
		}
		assertTrue(log.has("UNINSTALLING_NODE_AGENT") && log.has("PERFORMING_UNINSTALL_FOR_UPGRADE"));
		// These lines expect uninstall-files.txt to have a '*' in a folder part and a line with
		// two '*', and expect both lines to be skipped.
		assertTrue(log.has("Skipping a line of uninstall-files.txt with a '*' in a folder: /lo*s/b.txt"));
		assertTrue(log.has("Skipping a line of uninstall-files.txt with more than one '*': /logs/b*.t*"));
	}
}
