package com.esri.arcgis.portal.util;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class FileUtil {

	/** The files of a folder that the filter accepts. */
	public static List<File> findFiles(File dir, FileFilter filter) {
		List<File> found = new ArrayList<File>();
		File[] files = dir.listFiles(filter);
		if (files != null) {
			found.addAll(Arrays.asList(files));
		}
		return found;
	}

	/** The files of a folder whose names match the pattern, where a '*' stands for any text. */
	public static List<File> findFiles(File dir, String pattern) {
		final String regex = Pattern.quote(pattern).replace("*", "\\E.*\\Q");
		return findFiles(dir, file -> file.getName().matches(regex));
	}

	/** A resource beside the class; null when there is none. */
	public static InputStream getFileResourceAsStream(Class<?> cls, String name) {
		return cls.getResourceAsStream(name);
	}

	/** Deletes a file, or a folder with all it holds. */
	public static void deleteDir(String path) throws IOException {
		if (!new File(path).exists()) {
			return;
		}
		try (Stream<Path> paths = Files.walk(Path.of(path))) {
			for (Path each : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator) {
				Files.delete(each);
			}
		}
	}
}
