package com.esri.arcgis.portal.util;

import java.util.Locale;

public class StringUtil {

	public static final int LOWER = 1;

	/** The text trimmed, in lower case for LOWER; null stays null. */
	public static String normalize(String text, int mode) {
		if (text == null) {
			return null;
		}
		return mode == LOWER ? text.trim().toLowerCase(Locale.ROOT) : text.trim();
	}
}
