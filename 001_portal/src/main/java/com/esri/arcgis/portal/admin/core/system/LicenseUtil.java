package com.esri.arcgis.portal.admin.core.system;

import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.portal.admin.core.store.ConfigStoreConnection;
import com.esri.arcgis.portal.admin.core.store.ConfigStoreFactory;
import com.esri.arcgis.portal.util.FileUtil;
import com.esri.arcgis.portal.util.PostgresUtil;
import com.esri.arcgis.portal.util.StreamUtil;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Base64;
import java.util.EnumMap;
import java.util.Map;

/**
 * Reads the portal's licence. A licence counts only when its signature verifies with the licence
 * public key, the resource license.pub beside this class.
 */
public class LicenseUtil {

	public static LicenseInfo getLicenseInfo() {
		return getLicenseInfo(true);
	}

	/**
	 * The licence, license.json of the config store {license: "licence JSON", signature: "base64"}, when
	 * its signature verifies; null otherwise. withUserCounts counts the database's users of each level.
	 */
	public static LicenseInfo getLicenseInfo(boolean withUserCounts) {
		try {
			ConfigStoreConnection connection = ConfigStoreFactory.getConfigStoreConnection();
			JSONObject license = connection == null ? null : connection.read("license.json", JSONObject::new);
			if (license == null) {
				return null;
			}
			InputStream key = FileUtil.getFileResourceAsStream(LicenseUtil.class, "license.pub");
			String text = license.getString("license");
			if (key == null || !verify(StreamUtil.readBytesFromStream(key), text, license.getString("signature"))) {
				return null;
			}
			Map<LicenseInfo.LicenseLevel, Integer> userCounts = new EnumMap<>(LicenseInfo.LicenseLevel.class);
			if (withUserCounts) {
				try (Connection db = PostgresUtil.connect();
						ResultSet rows = db.createStatement().executeQuery("select level, count(*) from users group by level")) {
					while (rows.next()) {
						userCounts.put(LicenseInfo.LicenseLevel.valueOf(rows.getString(1)), rows.getInt(2));
					}
				}
			}
			return new LicenseInfo(new JSONObject(text), userCounts);
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean isLicensed() {
		return getLicenseInfo(false) != null;
	}

	/** True when the licence has users of level 1 and none of level 2. */
	public static boolean isLicenseLevel1Only() {
		LicenseInfo license = getLicenseInfo(false);
		return license != null && license.getFeatureByLevel(LicenseInfo.LicenseLevel.LEVEL1) != null
				&& license.getFeatureByLevel(LicenseInfo.LicenseLevel.LEVEL2) == null;
	}

	/** True when the base64 signature of the text verifies with the public key (X.509, RSA with SHA-256). */
	public static boolean verify(byte[] publicKey, String text, String signature) throws GeneralSecurityException {
		Signature verifier = Signature.getInstance("SHA256withRSA");
		verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicKey)));
		verifier.update(text.getBytes(StandardCharsets.UTF_8));
		return verifier.verify(Base64.getDecoder().decode(signature));
	}
}
