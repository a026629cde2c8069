package com.esri.arcgis.portal.admin.core.util;

import com.esri.arcgis.portal.admin.AdminProperties;
import com.esri.arcgis.portal.util.FileUtil;
import com.esri.arcgis.portal.util.PathFinder;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.stream.Stream;

public class ConfigUtil {

	/** Adds a property, with a comment above it, at the end of a properties file. */
	public static void setProperty(String path, String key, String value, String comment) throws IOException {
		Properties property = new Properties();
		property.setProperty(key, value);
		try (Writer writer = new FileWriter(path, true)) {
			property.store(writer, comment);
		}
	}

	public static String getWalArchiveDir() {
		return PathFinder.getPortalHomeDir() + "/backup/walarchive";
	}

	public static String getDBBaseBackupDir() {
		return PathFinder.getPortalHomeDir() + "/backup/base";
	}

	public static long getMaxWalSize() {
		return Long.parseLong(AdminProperties.get("maxWalSize"));
	}

	/** The bytes of the files in a folder and its subfolders; 0 when it is absent. */
	public static long getFolderSize(String dir) throws IOException {
		if (!new File(dir).exists()) {
			return 0;
		}
		try (Stream<Path> paths = Files.walk(Path.of(dir))) {
			return paths.map(Path::toFile).filter(File::isFile).mapToLong(File::length).sum();
		}
	}

	/** Deletes what a folder holds, and keeps the folder. */
	public static void cleanDir(String dir) throws IOException {
		for (File file : FileUtil.findFiles(new File(dir), file -> true)) {
			FileUtil.deleteDir(file.getPath());
		}
	}
}
