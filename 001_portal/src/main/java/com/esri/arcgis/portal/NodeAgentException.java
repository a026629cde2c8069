/*
 * Checked exception thrown by the plug-in methods, wrapping the failure's cause.
 */
package com.esri.arcgis.portal;

public class NodeAgentException extends Exception {

	public NodeAgentException(Throwable cause) {
		super(cause);
	}
}
