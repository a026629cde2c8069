package com.esri.arcgis.portal;

import com.esri.arcgis.discovery.logging.Logger;

/**
 * What the node agent hands on to its plug-ins.
 */
public class NodeAgentContext {

	private final Logger logger;

	public NodeAgentContext(Logger logger) {
		this.logger = logger;
	}

	public Logger getLogger() {
		return logger;
	}
}
