package com.esri.arcgis.portal.plugins;

import java.io.File;
import java.io.FileFilter;

class SuffixFileFilter
        implements FileFilter {

    final private static String SUFFIX;

    public boolean accept(File file) {
        boolean accepted = false;

        String filename = file.getName();
        if (filename.endsWith(SUFFIX)) {
            accepted = true;
        }

        return accepted;
    }

    static {
        // Reverses the XOR encoding applied to the stored suffix.
        char[] chars = "4\u0008&Y".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 26;
                    break;
                case 1:
                    key = 127;
                    break;
                case 2:
                    key = 71;
                    break;
                case 3:
                    key = 43;
                    break;
                default:
                    key = 109;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        SUFFIX = new String(chars).intern();
    }
}
