/*
 * A single shared instance reports the backup or restore in progress by reading
 * backup-restore.json from the config store that config-store-connection.json names.
 */
package com.esri.arcgis.portal.admin.core.site.backuprestore;

import com.esri.arcgis.portal.admin.core.store.ConfigStoreConnection;
import com.esri.arcgis.portal.admin.core.store.ConfigStoreFactory;

import java.io.IOException;

public class BackupRestore {

	private static final BackupRestore INSTANCE = new BackupRestore();

	public static BackupRestore getInstance() {
		return INSTANCE;
	}

	/** The backup or restore that runs; null when none runs. */
	public BackupRestoreInfo getBackupRestoreInfo() throws IOException {
		ConfigStoreConnection connection = ConfigStoreFactory.getConfigStoreConnection();
		// Without a site there is no config store, so the answer is null instead of an error; a
		// store without the file also gives null.
		return connection == null ? null : connection.read("backup-restore.json", BackupRestoreInfo::new);
	}
}
