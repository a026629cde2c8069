package com.esri.arcgis.portal.admin.core.system;

import com.esri.arcgis.discovery.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * A licence: its features, each for a user level with the most users it allows.
 */
public class LicenseInfo {

	public enum LicenseLevel {
		LEVEL1, LEVEL2;

		public String getName() {
			return name();
		}
	}

	public static class AuthorizationFeature {

		private final String name;

		AuthorizationFeature(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	public static class Feature {

		private final AuthorizationFeature authorizationFeature;
		private final LicenseLevel level;
		private final int maxRegisteredUsers;
		private final int currentRegisteredUsers;
		private final long expiration;

		Feature(org.json.JSONObject feature, int currentRegisteredUsers) {
			this.authorizationFeature = new AuthorizationFeature(feature.getString("name"));
			this.level = LicenseLevel.valueOf(feature.getString("level"));
			this.maxRegisteredUsers = feature.getInt("maxRegisteredUsers");
			this.currentRegisteredUsers = currentRegisteredUsers;
			this.expiration = feature.getLong("expiration");
		}

		public AuthorizationFeature getLicenseAuthorizationFeature() {
			return authorizationFeature;
		}

		public LicenseLevel getLevel() {
			return level;
		}

		public int getMaxRegisteredUsers() {
			return maxRegisteredUsers;
		}

		public int getCurrentRegisteredUsers() {
			return currentRegisteredUsers;
		}

		/** True until the feature expires. */
		public boolean isValid() {
			return System.currentTimeMillis() < expiration;
		}
	}

	private final List<Feature> features = new ArrayList<Feature>();

	/**
	 * The licence {features: [{name, level, maxRegisteredUsers, expiration}]}, with the number of users
	 * of each level.
	 */
	public LicenseInfo(JSONObject license, Map<LicenseLevel, Integer> userCounts) {
		JSONArray list = license.getJSONArray("features");
		for (int i = 0; i < list.length(); i++) {
			org.json.JSONObject feature = list.getJSONObject(i);
			features.add(new Feature(feature, userCounts.getOrDefault(LicenseLevel.valueOf(feature.getString("level")), 0)));
		}
	}

	public List<Feature> getFeatures() {
		return features;
	}

	public Feature getFeatureByLevel(LicenseLevel level) {
		for (Feature feature : features) {
			if (feature.getLevel() == level) {
				return feature;
			}
		}
		return null;
	}

	/** True when one more user of the level fits the licence. */
	public boolean canAddUser(LicenseLevel level) {
		Feature feature = getFeatureByLevel(level);
		return feature != null && feature.isValid() && feature.getCurrentRegisteredUsers() < feature.getMaxRegisteredUsers();
	}

	/** True when the users of the level fit the licence. */
	public boolean hasEnoughLicense(LicenseLevel level) {
		Feature feature = getFeatureByLevel(level);
		return feature != null && feature.isValid() && feature.getCurrentRegisteredUsers() <= feature.getMaxRegisteredUsers();
	}
}
