/* Stand-in for the portal's discovery CommonLogCode: NO_CODE logs the message alone. */
package com.esri.arcgis.discovery;

public enum CommonLogCode {
	NO_CODE;

	@Override
	public String toString() {
		return "";
	}
}
