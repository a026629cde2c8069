package com.esri.arcgis.portal.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class IPUtil {

	/** The fully qualified name of this machine. */
	public static String getFQLocalHost() throws UnknownHostException {
		return InetAddress.getLocalHost().getCanonicalHostName();
	}
}
