package com.esri.gw.util;

import com.esri.gw.GWFormat;

import java.util.Arrays;

public class GWMacros {

    /** Throws when the format is not one of those allowed. */
    public static void throwInvalidFormatHE(GWFormat format, GWFormat[] allowed) {
        if (!Arrays.asList(allowed).contains(format)) {
            throw new IllegalArgumentException("Invalid format; allowed: " + Arrays.toString(allowed));
        }
    }
}
