package com.esri.arcgis.portal.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Optional;

/**
 * Kills processes through their pid files, framework/runtime/pids/name.pid.
 */
public class ProcessUtil {

	/** Kills the processes of all pid files and deletes the files. */
	public static void killProcessesFromPidFiles() throws IOException {
		for (File pidFile : FileUtil.findFiles(new File(PathFinder.getPidsDir()), "*.pid")) {
			kill(pidFile);
		}
	}

	/** Kills the process of the named pid file and deletes the file. */
	public static void killProcessesFromPidFiles(String name) throws IOException {
		kill(new File(PathFinder.getPidsDir(), name + ".pid"));
	}

	/** The live process of a pid file; empty when the file or the process is gone. */
	public static Optional<ProcessHandle> getProcess(File pidFile) throws IOException {
		if (!pidFile.exists()) {
			return Optional.empty();
		}
		String pid = Files.readString(pidFile.toPath()).trim();
		return pid.isEmpty() ? Optional.empty() : ProcessHandle.of(Long.parseLong(pid)).filter(ProcessHandle::isAlive);
	}

	private static void kill(File pidFile) throws IOException {
		Optional<ProcessHandle> process = getProcess(pidFile);
		if (process.isPresent()) {
			process.get().destroyForcibly();
			process.get().onExit().join();
		}
		pidFile.delete();
	}
}
