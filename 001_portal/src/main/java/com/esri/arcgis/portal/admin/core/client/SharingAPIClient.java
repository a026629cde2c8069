package com.esri.arcgis.portal.admin.core.client;

import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.portal.admin.core.security.oauth.OAuthAppsManager;
import com.esri.arcgis.portal.admin.core.store.ConfigStoreConnection;
import com.esri.arcgis.portal.util.PostgresUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 * Keeps the sharing web app's database in step with the config store.
 */
public class SharingAPIClient {

	private final ConfigStoreConnection connection;

	public SharingAPIClient(ConfigStoreConnection connection) {
		this.connection = connection;
	}

	/**
	 * Writes the config store's apps into the database's registered apps: the one of appId, or all of
	 * them for null. deleteOthers first removes the registered apps that are there.
	 */
	public void updateDBRegisteredApps(String appId, boolean deleteOthers) throws Exception {
		JSONObject apps = new OAuthAppsManager(connection).getAllApps();
		// The insert is an upsert on app_id, so rerunning with apps already in the table updates
		// their rows instead of failing on duplicates.
		try (Connection db = PostgresUtil.connect(); PreparedStatement insert = db.prepareStatement(
				"insert into registered_apps (app_id, item_id, app_info) values (?, ?, ?) on conflict (app_id)"
				+ " do update set item_id = excluded.item_id, app_info = excluded.app_info")) {
			// The delete and all the inserts commit together at db.commit(). Nothing is committed
			// before that point.
			db.setAutoCommit(false);
			if (deleteOthers) {
				db.createStatement().execute("delete from registered_apps");
			}
			for (String id : apps.keySet()) {
				// With a non-null appId, only the app of that id is written. If the config store
				// lacks it, nothing is inserted, but with deleteOthers the table is still emptied.
				if (appId == null || appId.equals(id)) {
					JSONObject app = apps.getJSONObject(id);
					insert.setString(1, id);
					insert.setString(2, app.getString("itemId"));
					insert.setString(3, app.toString());
					insert.executeUpdate();
				}
			}
			db.commit();
		}
	}
}
