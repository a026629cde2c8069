package com.esri.arcgis.portal.util;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

/**
 * Starts and stops Apache Tomcat through bin/catalina.sh, with its pid file in the pids folder.
 */
public class TomcatUtil {

	public static void startServer(String home) throws Exception {
		catalina(home, "start");
	}

	public static void stopServer(String home) throws Exception {
		catalina(home, "stop", "10", "-force");
	}

	/** True while the process of Tomcat's pid file is alive. */
	public static boolean isServerRunning(String home) throws IOException {
		return ProcessUtil.getProcess(getPidFile()).isPresent();
	}

	private static void catalina(String home, String... args) throws Exception {
		ProcessBuilder builder = new ProcessBuilder("sh", home + "/bin/catalina.sh");
		builder.command().addAll(Arrays.asList(args));
		builder.environment().put("CATALINA_HOME", home);
		builder.environment().put("CATALINA_PID", getPidFile().getAbsolutePath());
		builder.environment().put("CATALINA_OPTS", "-Dportal.home=" + new File(PathFinder.getPortalHomeDir()).getAbsolutePath());
		builder.environment().put("JAVA_HOME", System.getProperty("java.home"));
		builder.inheritIO().start().waitFor();
	}

	private static File getPidFile() {
		return new File(PathFinder.getPidsDir(), "tomcat.pid");
	}
}
