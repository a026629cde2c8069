package com.esri.arcgis.portal;

import java.util.Map;

/**
 * A plug-in of the node agent, loaded by the PluginManager from the plug-ins config.
 */
public interface NodeAgentPlugin {

	String getName();

	void load(Map<String, String> properties, NodeAgentContext context) throws NodeAgentException;

	void install() throws NodeAgentException;

	void start() throws NodeAgentException;

	void stop() throws NodeAgentException;

	void uninstall() throws NodeAgentException;

	void pausePlugin(String pluginName) throws NodeAgentException;

	void resumePlugin(String pluginName) throws NodeAgentException;

	/** True when the plug-in is a NodeAgentPeriodicTask to run every getPeriodicInterval() minutes. */
	boolean isPeriodicTask();

	long getPeriodicInterval();
}
