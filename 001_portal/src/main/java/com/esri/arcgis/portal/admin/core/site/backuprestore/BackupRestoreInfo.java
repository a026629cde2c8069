package com.esri.arcgis.portal.admin.core.site.backuprestore;

import com.esri.arcgis.discovery.json.JSONObject;

/**
 * The backup or restore that runs, backup-restore.json of the config store.
 */
public class BackupRestoreInfo extends JSONObject {

	public BackupRestoreInfo(String json) {
		super(json);
	}
}
