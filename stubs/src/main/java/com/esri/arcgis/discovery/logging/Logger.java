/* Stand-in for the portal's discovery logging Logger: writes through java.util.logging. */
package com.esri.arcgis.discovery.logging;

public class Logger {

	private final java.util.logging.Logger logger;

	public Logger(String name) {
		this.logger = java.util.logging.Logger.getLogger(name);
	}

	public void log(Level level, Object code, Object... params) {
		StringBuilder text = new StringBuilder(String.valueOf(code));
		for (Object param : params) {
			text.append(' ').append(param);
		}
		logger.log(level.level, text.toString().trim());
	}

	public void debug(Object message) {
		if (message instanceof Throwable) {
			logger.log(java.util.logging.Level.FINE, "", (Throwable) message);
		} else {
			logger.fine(String.valueOf(message));
		}
	}
}
