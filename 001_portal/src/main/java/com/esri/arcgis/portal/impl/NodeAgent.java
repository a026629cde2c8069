package com.esri.arcgis.portal.impl;

import com.esri.arcgis.discovery.logging.Logger;
import com.esri.arcgis.portal.NodeAgentContext;
import com.esri.arcgis.portal.NodeAgentException;

import java.util.concurrent.TimeUnit;

/**
 * The node agent: loads the plug-ins of the portal home (system property portal.home), then starts them
 * until it is stopped (start, the default), or installs or uninstalls them.
 */
public class NodeAgent {

	public static final TimeUnit THREAD_KILL_WAIT_TIME_UNITS = TimeUnit.SECONDS;

	public static void main(String[] args) throws Exception {
		String command = args.length > 0 ? args[0] : "start";
		final PluginManager pluginManager = new PluginManager(new NodeAgentContext(new Logger(NodeAgent.class.getName())));
		pluginManager.load();
		if (command.equals("install")) {
			pluginManager.install();
		} else if (command.equals("uninstall")) {
			pluginManager.uninstall();
		} else if (command.equals("start")) {
			pluginManager.start();
			Runtime.getRuntime().addShutdownHook(new Thread(() -> {
				try {
					pluginManager.stop();
					System.out.println("Stopped the plug-ins.");
				} catch (NodeAgentException e) {
					e.printStackTrace();
				}
			}));
			Thread.currentThread().join();
		} else {
			System.err.println("Usage: NodeAgent [start|install|uninstall]");
			System.exit(2);
		}
	}
}
