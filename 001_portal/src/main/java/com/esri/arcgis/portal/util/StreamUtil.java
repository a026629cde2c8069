package com.esri.arcgis.portal.util;

import java.io.IOException;
import java.io.InputStream;

public class StreamUtil {

	/** Reads the stream to its end and closes it. */
	public static byte[] readBytesFromStream(InputStream input) throws IOException {
		try (InputStream in = input) {
			return in.readAllBytes();
		}
	}
}
