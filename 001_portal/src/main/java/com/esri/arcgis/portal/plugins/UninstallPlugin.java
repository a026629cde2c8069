/*
 * Clears node agent files from disk during uninstall: uninstall() logs which path it takes,
 * depending on whether the upgrade marker file exists, then both paths run the same removal.
 * Removal first deletes files accepted by SuffixFileFilter from a fixed folder under the runtime
 * directory, then reads a bundled list resource and deletes each listed path under the portal home
 * directory. load() must run before uninstall(), since it supplies the logger every step uses.
 * Failures are logged at debug level and never propagate, so uninstall proceeds as far as it can.
 */
package com.esri.arcgis.portal.plugins;

import com.esri.arcgis.discovery.logging.Level;
import com.esri.arcgis.discovery.logging.Logger;
import com.esri.arcgis.portal.NodeAgentContext;
import com.esri.arcgis.portal.NodeAgentException;
import com.esri.arcgis.portal.NodeAgentLogCode;
import com.esri.arcgis.portal.NodeAgentPlugin;
import com.esri.arcgis.portal.util.FileUtil;
import com.esri.arcgis.portal.util.PathFinder;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;

public class UninstallPlugin implements NodeAgentPlugin {

    /** The logger. */
    private Logger logger;

    /**
     * Filled once by the static block below; each index is fixed by its position in the encoded
     * array.
     */
    private static final String strings[];

    public String getName() {
        return strings[0];
    }

    public void load(Map<String, String> properties, NodeAgentContext context)
            throws NodeAgentException {
        this.logger = context.getLogger();
    }

    public void uninstall()
            throws NodeAgentException {
        // The upgrade and plain uninstall paths differ only in what they log and print; the files
        // removed are the same.
        if (PathFinder.getUpgradeFile().exists()) {
            uninstallForUpgrade();
        } else {
            uninstallNodeAgent();
        }
    }

    private void uninstallNodeAgent() {
        System.out.println(strings[10]);
        this.logger.log(Level.INFO, NodeAgentLogCode.UNINSTALLING_NODE_AGENT);

        removeRuntimeFiles();
    }

    private void uninstallForUpgrade() {
        this.logger.log(Level.INFO, NodeAgentLogCode.PERFORMING_UNINSTALL_FOR_UPGRADE);

        removeRuntimeFiles();
    }

    private void removeRuntimeFiles() {
        try {
            // The trailing separator lets the next line append the folder name directly.
            String binDir = PathFinder.getRuntimeDir() + File.separator + strings[7] + File.separator;
            File destDir = new File(binDir + strings[8]);
            // Only files whose names end with SuffixFileFilter's suffix are matched.
            List<File> removableFiles = FileUtil.findFiles(destDir, new SuffixFileFilter());

            for (File removableFile : removableFiles) {
                deleteFile(removableFile.getAbsolutePath());
            }

            // Runs only if the suffix search did not throw, because any exception jumps straight
            // to the debug log and skips this step.
            removeListedFiles(strings[6]);
        } catch (Exception e) {
            this.logger.debug(e.getLocalizedMessage());
        }
    }

    /**
     * Each line is either a comment starting with "#", a blank, an exact path, or a pattern with
     * one "*" in its last path segment.
     */
    private void removeListedFiles(String listFile)
            throws Exception {
        InputStream input = FileUtil.getFileResourceAsStream(getClass(), listFile);
        // A missing resource makes this a no-op instead of an error.
        if (input != null) {
            try {
                String portalHomeDir = PathFinder.getPortalHomeDir();
                BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                String line = null;

                while ((line = reader.readLine()) != null) {
                    if (line.startsWith("#"))
                        continue;
                    if (line.equals("")) {
                        continue;
                    }
                    // A wildcard is rejected when the "*" sits before the last "/", or when more
                    // than one "*" appears.
                    if (line.contains("*")) {
                        int markerLocation = line.indexOf("*");
                        int lastMarkerLocation = line.lastIndexOf("/");

                        if (markerLocation < lastMarkerLocation) {
                            this.logger.debug(strings[2] + listFile + strings[3] + line);
                            continue;
                        }
                        if (line.lastIndexOf("*") != markerLocation) {
                            this.logger.debug(strings[5] + listFile + strings[4] + line);
                            continue;
                        }

                        int nameStart = lastMarkerLocation + 1;
                        String parent = portalHomeDir;
                        if (lastMarkerLocation > 0) {
                            parent = portalHomeDir + line.substring(0, nameStart);
                        }
                        String name = line.substring(nameStart);

                        File parentDir = new File(parent);

                        List<File> files = FileUtil.findFiles(parentDir, name);

                        for (File file : files) {
                            deleteFile(file.getAbsolutePath());
                        }
                    } else {
                        // Joined by plain concatenation, with no separator added between home
                        // directory and entry.
                        String fullPath = portalHomeDir + line;
                        File file = new File(fullPath);

                        // Directories are removed with their contents; paths that do not exist are
                        // skipped silently.
                        if (file.exists()) {
                            if (file.isDirectory()) {
                                deleteDirectory(file.getAbsolutePath());
                            } else {
                                deleteFile(file.getAbsolutePath());
                            }
                        }
                    }

                }

                // Closing the reader also closes the stream; the finally block still closes the
                // stream if reading throws.
                reader.close();
            } finally {
                input.close();
            }
        }
    }

    private void deleteDirectory(String dirPath) {
        try {
            FileUtil.deleteDir(dirPath);
        } catch (Exception e) {
            this.logger.debug(strings[9] + dirPath);
        }
    }

    /**
     * Exceptions are logged and swallowed so one undeletable file does not stop the remaining
     * deletions.
     */
    private void deleteFile(String path) {
        try {
            File file = new File(path);

            if (file.exists())
                file.delete();
        } catch (Exception e) {
            this.logger.debug(strings[1] + path);
        }
    }

    /**
     * Installing, starting, stopping, pausing and resuming need no work here; the plugin acts only
     * on uninstall.
     */
    public void install() throws NodeAgentException {
    }

    public void start() throws NodeAgentException {
    }

    public void stop() throws NodeAgentException {
    }

    public void pausePlugin(String name) throws NodeAgentException {
    }

    public void resumePlugin(String name) throws NodeAgentException {
    }

    /**
     * Not scheduled, so the zero interval is never used as a period.
     */
    public boolean isPeriodicTask() {
        return false;
    }

    public long getPeriodicInterval() {
        return 0L;
    }

    public static void main(String[] args) {
    }

    /** Reverses the XOR encoding applied to the stored string constants. */
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Keys cycle every five characters: index 0 and 5 use 19, index 7 uses 53. XOR with
            // the same key restores the original character.
            switch (i % 5) {
                case 0:
                    key = 19;
                    break;
                case 1:
                    key = 48;
                    break;
                case 2:
                    key = 53;
                    break;
                case 3:
                    key = 87;
                    break;
                default:
                    key = 12;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        // Array order fixes the indexes used above; index 0 is the plugin name returned by
        // getName().
        String[] encoded = { "F^\\9\u007fgQY;\\\u007fER>b", "P_@;h3^Z#,wUY2xv\u0010A?i3V\\;i3", "@[\\'|z^Rwm3\\\\9i3_Sw", "3G\\#d3Q\u0015p&4\u0010\\9,r\u0010S8`wUGm,", "3G\\#d3]Z%i3D]6b3_[2,4\u001a\u0012m,", "@[\\'|z^Rwm3\\\\9i3_Sw", "f^\\9\u007fgQY;!uYY2\u007f=DM#", "g_X4mg", "dUW6|cC", "P_@;h3^Z#,wUY2xv\u0010A?i3VZ;hvB\u0015", "F^\\9\u007fgQY;e}W\u0015#dv\u0010[8hv\u0010T0i}D\u001b" };
        strings = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            strings[i] = decode(encoded[i]);
        }
    }
}
