/*
 * Fixed log codes, each tied to one message. Both ways of rendering a code put the constant's
 * name, a colon and a space in front of the message. params runs the message through MessageFormat
 * to fill placeholders such as {0}, while toString returns the raw text.
 */
package com.esri.arcgis.portal;

import java.text.MessageFormat;

/**
 * The codes that the node agent's plug-ins log, each with its message.
 */
public enum NodeAgentLogCode {
	STARTING_PROCESS_MONITOR("Starting the process monitor."),
	PROCESS_MON_FAILED_TO_START("The process monitor failed to start:"),
	STOPPING_PROCESS_MON("Stopping the process monitor."),
	PROCESS_MON_FAILED_TO_STOP("The process monitor failed to stop:"),
	PAUSING_PROCESS_MONITOR_PLUGIN("Pausing the process monitor."),
	RESUMING_PROCESS_MONITOR_PLUGIN("Resuming the process monitor."),
	STARTING_WATCHDOG_THREAD_RUN("The watchdog thread is running."),
	STOPPING_WATCHDOG_THREAD("Stopping the watchdog thread."),
	PROC_MONITOR_WATCHDOG_THREAD_ERROR("Error in the watchdog thread:"),
	NODE_AGENT_OUT_OF_MEM("The node agent is out of memory."),
	KILLING_PROCESSES_MARKED_FOR_TERMINATION("Killing the processes marked for termination."),
	/**
	 * Filled by params, e.g. KILLING_PROCESS.params("tomcat") gives "KILLING_PROCESS: Killing the
	 * processes of tomcat.".
	 */
	KILLING_PROCESS("Killing the processes of {0}."),
	KILLED_ALL_PROCESSES_MARKED_FOR_TERMINATION("Killed the processes marked for termination."),
	ERROR_DURING_KILL_ROUTINE("Error while killing the processes marked for termination:"),
	ALL_PROCESSES_HAVE_BEEN_STOPPED("All processes have been stopped."),
	STARTING_WEB_SERVER("Starting the web server."),
	STARTED_WEBSERVER("Started the web server."),
	STOPPING_WEB_SERVER("Stopping the web server."),
	WEB_SEVER_FOUND_STOPPED("The web server was found stopped."),
	ERROR_CHECKING_WEB_SERVER_STATUS("Error checking the web server: {0}"),
	STOPPING_DATABASE("Stopping the database."),
	DB_SERVER_FOUND_STOPPED("The database server was found stopped."),
	ERROR_CHECKING_DB_STATUS("Error checking the database: {0}"),
	SKIPPING_DB_CHECK("No site: skipping the database check."),
	UPDATING_TOKEN_SHARED_KEY_IN_SHARING_API_TO_MATCH_TOKEN_CONFIGURATION("Updating the token shared key of the sharing API to match the token configuration."),
	WAL_EXCEEDED_MAX_SIZE("The WAL archive has reached its maximum size."),
	START_ELASTIC_INSTANCE("Starting the data store."),
	STARTED_ELASTIC_INSTANCE("Started the data store."),
	STOP_ELASTIC_INSTANCE("Stopping the data store."),
	STOPPED_ELASTIC_INSTANCE("Stopped the data store."),
	UNINSTALLING_NODE_AGENT("Uninstalling the node agent."),
	PERFORMING_UNINSTALL_FOR_UPGRADE("Uninstalling for an upgrade.");

	/**
	 * Raw message text, which may hold MessageFormat placeholders.
	 */
	private final String message;

	NodeAgentLogCode(String message) {
		this.message = message;
	}

	/**
	 * MessageFormat ignores extra arguments and leaves a placeholder with no argument as literal
	 * text, e.g. ERROR_CHECKING_DB_STATUS.params() keeps "{0}". It also treats single quotes as
	 * escapes, so any apostrophe added to a message would disappear here. Messages without
	 * placeholders come out unchanged.
	 */
	public String params(Object... params) {
		return name() + ": " + MessageFormat.format(message, params);
	}

	@Override
	public String toString() {
		// Does no formatting, so a placeholder stays literal, e.g. "ERROR_CHECKING_DB_STATUS:
		// Error checking the database: {0}".
		return name() + ": " + message;
	}
}
