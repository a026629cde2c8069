/*
 * Attaches itself to a named java.util.logging logger, opens that logger to every level, and keeps
 * each record's message so tests can ask whether any message contains a text; close detaches it
 * again.
 */
package com.esri.arcgis.portal;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/** Collects what a logger logs, at every level. */
public class LogRecorder extends Handler {

	private final Logger logger;
	/**
	 * A copy-on-write list lets records arrive from other threads while has() reads.
	 */
	private final List<String> messages = new CopyOnWriteArrayList<String>();

	public LogRecorder(String loggerName) {
		logger = Logger.getLogger(loggerName);
		logger.setLevel(Level.ALL);
		logger.addHandler(this);
	}

	public boolean has(String text) {
		return messages.stream().anyMatch(message -> message.contains(text));
	}

	@Override
	public void publish(LogRecord record) {
		// Keeps the raw message of the record, before any formatting.
		messages.add(record.getMessage());
	}

	@Override
	public void flush() {
	}

	@Override
	public void close() {
		logger.removeHandler(this);
	}
}
