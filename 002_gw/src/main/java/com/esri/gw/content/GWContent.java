/*
 * Reads and writes marketplace content through GWDatabase: listings, registered apps, and item
 * provisions keyed by item and org account. Every setter must run before any method here;
 * SharingServlet wires them at startup. A purchase inserts an item_provisions row. Entitlements
 * for it are then verified against the app provider's public key, checked against the purchasing
 * org's user count, and written onto that same row.
 */
package com.esri.gw.content;

import com.esri.arcgis.portal.admin.core.system.LicenseUtil;
import com.esri.gw.GWLicenseManager;
import com.esri.gw.data.GWItemOrgEntitlements;
import com.esri.gw.data.GWItemProvision;
import com.esri.gw.data.GWListingResource;
import com.esri.gw.data.GWRegisteredApp;
import com.esri.gw.data.GWUser;
import com.esri.gw.db.GWDatabase;
import com.esri.gw.util.json.JSONObject;

/** The web app's content in its database: listings, registered apps, item provisions and org entitlements. */
public class GWContent {

    private GWDatabase database;
    private GWLicenseManager licenseManager;
    private String proxyServerBaseUrl;
    private String proxyServerBaseUrlHttps;

    public void setDatabase(GWDatabase database) {
        this.database = database;
    }

    public void setLicenseManager(GWLicenseManager licenseManager) {
        this.licenseManager = licenseManager;
    }

    public void setProxyServerBaseUrl(String proxyServerBaseUrl) {
        this.proxyServerBaseUrl = proxyServerBaseUrl;
    }

    public void setProxyServerBaseUrlHttps(String proxyServerBaseUrlHttps) {
        this.proxyServerBaseUrlHttps = proxyServerBaseUrlHttps;
    }

    /**
     * Returns null when no listing has the item id, because queryFirst yields null on no rows. The
     * result carries only the item id.
     */
    public GWListingResource getListingByItemId(String itemId) {
        return database.queryFirst("select item_id from listings where item_id = ?", row -> new GWListingResource(row.getString(1)), itemId);
    }

    public GWRegisteredApp getRegisteredApp(String itemId) {
        return database.queryFirst("select app_id, item_id from registered_apps where item_id = ?",
                row -> new GWRegisteredApp(row.getString(1), row.getString(2)), itemId);
    }

    /**
     * Matches on both item and org. The same item can have one provision per org.
     */
    public GWItemProvision getItemProvision(String itemId, String accountId) {
        return database.queryFirst("select account_id, purchaser_account_id, provisioned_item_id from item_provisions"
                + " where item_id = ? and account_id = ?", row -> {
                    GWItemProvision provision = new GWItemProvision();
                    provision.setAccountId(row.getString(1));
                    provision.setPurchaserAccountId(row.getString(2));
                    provision.setProvisionedItemId(row.getString(3));
                    return provision;
                }, itemId, accountId);
    }

    /** Provisions the listing's item for the provision's org, by the user; an item provisioned already fails. */
    public void provisionPurchase(GWListingResource listing, GWUser user, GWItemProvision provision) throws Exception {
        String itemId = listing.getItem().getId();
        // Looks for an existing row for this item and org before inserting. A second purchase then
        // fails with a message instead of adding a duplicate row.
        if (getItemProvision(itemId, provision.getAccountId()) != null) {
            throw new Exception("Item " + itemId + " is already provisioned for org " + provision.getAccountId() + ".");
        }
        // The row mapper is null because an insert returns no result set, so query never calls it.
        // The buying user's username is stored as provisioned_by.
        database.query("insert into item_provisions (item_id, account_id, purchaser_account_id, provisioned_item_id, provisioned_by)"
                + " values (?, ?, ?, ?, ?)", null, itemId, provision.getAccountId(), provision.getPurchaserAccountId(),
                provision.getProvisionedItemId(), user.getUsername());
    }

    /** Fails unless the signature of the entitlements verifies with the public key of the app's provider. */
    public void provisionOrgEntitlementsVerifySignature(GWRegisteredApp app, String signature, String entitlements) throws Exception {
        // The key is looked up by the app id, which serves as the provider id. A missing key fails
        // with the same message as a signature that does not verify.
        byte[] key = licenseManager.getPublicKeyForEntitlementsSignatureVerification(app.getAppId());
        if (key == null || !LicenseUtil.verify(key, entitlements, signature)) {
            throw new Exception("The entitlements signature of " + app.getAppId() + " can't be verified.");
        }
    }

    /** True when the org's users fit the entitlements' maxUsers. */
    public boolean validateOrgEntitlementCounts(String itemId, String purchaserAccountId, String entitlements) {
        // count(*) always returns exactly one row, so the int unboxing never meets null. The count
        // is for the purchaser's account; itemId plays no part.
        int users = database.queryFirst("select count(*) from users where account_id = ?", row -> row.getInt(1), purchaserAccountId);
        // Example: 12 users with maxUsers 10 gives false, and 10 with 10 gives true. A missing or
        // non-numeric maxUsers makes org.json throw.
        return users <= new JSONObject(entitlements).getInt("maxUsers");
    }

    /** Stores the entitlements with the existing provision of the listing's item. */
    public GWItemProvision provisionOrgEntitlements(GWListingResource listing, GWItemOrgEntitlements entitlements,
            GWItemProvision existingProvision) {
        String itemId = listing.getItem().getId();
        // Overwrites the entitlements on the row for the item and the existing provision's
        // account.
        database.query("update item_provisions set entitlements = ? where item_id = ? and account_id = ?", null,
                entitlements.toString(), itemId, existingProvision.getAccountId());
        // Re-reads the row, so the result is null if the row is gone. getItemProvision reads only
        // the three id columns, so the returned object does not carry the entitlements.
        return getItemProvision(itemId, existingProvision.getAccountId());
    }
}
