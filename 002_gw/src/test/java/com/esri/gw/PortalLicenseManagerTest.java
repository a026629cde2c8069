/*
 * Exercises the PortalLicenseManager that SharingServlet.init builds, on a site made by
 * PortalSite.create with its database running. The tests write licence, licence-manager and
 * entitlement files into the site's store and rows into the web app's database, then check that
 * licence questions refuse, that no signing key is found and that stored signatures fail to
 * verify. The private EntitlementsTask is reached by reflection and run directly instead of
 * waiting for its schedule. A temporary portal home with no site is swapped in through the
 * portal.home system property to cover the no-site paths.
 */
package com.esri.gw;

import static com.esri.arcgis.portal.PortalSite.STORE;
import static com.esri.arcgis.portal.PortalSite.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.esri.arcgis.portal.LogRecorder;
import com.esri.arcgis.portal.PortalSite;
import com.esri.arcgis.portal.admin.core.client.SharingAPIClient;
import com.esri.arcgis.portal.admin.core.store.ConfigStoreFactory;
import com.esri.gw.data.GWRegisteredApp;
import com.esri.gw.data.GWUser;
import com.esri.gw.data.GWUserLevel;
import com.esri.gw.data.GWUserRole;
import com.esri.gw.db.GWDatabase;
import com.esri.gw.util.json.JSONObject;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The licence manager as the web app's servlet creates it, on a site with its database. */
class PortalLicenseManagerTest {

    /**
     * The org's account id, a 16-character value, bound as the query parameter wherever an org is
     * needed.
     */
    static final String ORG = "0123456789ABCDEF";
    static final GWDatabase database = new GWDatabase();
    static final LogRecorder log = new LogRecorder("com.esri.gw");
    /**
     * Taken from the servlet, so the tests check the manager exactly as the web app's init wires
     * it.
     */
    static PortalLicenseManager manager;

    @TempDir
    File noSite;

    @BeforeAll
    static void start() throws Exception {
        PortalSite.create();
        SharingServlet servlet = new SharingServlet();
        servlet.init();
        manager = servlet.licenseManager;
    }

    @AfterAll
    static void stop() throws Exception {
        // PortalSite.create starts the database, so it is stopped here once every test has
        // finished.
        PortalSite.stopDatabase();
        log.close();
    }

    /** Runs the body with a portal home that has no site. */
    void withoutSite(Runnable body) {
        // setProperty returns the previous home, which the finally block puts back even when body
        // throws.
        String builtHome = System.setProperty("portal.home", noSite.getPath());
        try {
            body.run();
        } finally {
            System.setProperty("portal.home", builtHome);
        }
    }

    @Test
    void everyLicenceQuestionRefuses() throws Exception {
        // A licence with no features and a signature the manager cannot verify, so every question
        // below should refuse.
        write(new File(STORE, "license.json"), "{\"license\": \"{\\\"features\\\": []}\", \"signature\": \"AAAA\"}");
        GWUser user = new GWUser("user", "User", "user@localhost", GWUserRole.account_user, GWUserLevel.LEVEL1);
        assertFalse(manager.isLicenseValid() || manager.isHubEnabled() || manager.isLicenseLevel1Only());
        assertFalse(manager.canCreateNewAccount(user) || manager.canCreateNewAccount(null));
        assertFalse(manager.canChangeUserLevel(user, GWUserLevel.LEVEL2) || manager.canChangeUserLevel(null, GWUserLevel.LEVEL1));
        assertFalse(manager.canAccountLogin(user) || manager.canAccountLogin(null));
        // An account admin may log in even under this licence, unlike the plain user and null
        // checked above.
        assertTrue(manager.canAccountLogin(new GWUser("admin", "Admin", "admin@localhost", GWUserRole.account_admin, null)));
    }

    @Test
    void licenseManagerInfoIsReadOnceAndNullWithoutSite() throws Exception {
        write(new File(STORE, "license-manager.json"), "{\"url\": \"first\"}");
        JSONObject info = manager.getLicenseManagerInfo();
        assertEquals("first", info.getString("url"));
        write(new File(STORE, "license-manager.json"), "{\"url\": \"second\"}");
        // The second write is ignored: the manager keeps returning the same object it read first.
        assertSame(info, manager.getLicenseManagerInfo());
        // A new manager is needed here, since the shared one already holds its cached info.
        withoutSite(() -> assertNull(new PortalLicenseManager().getLicenseManagerInfo()));
    }

    @Test
    void noKeyShips() {
        // No provider name, whether known or not, yields a verification key, and no signing key
        // exists either.
        assertNull(manager.getPublicKeyForEntitlementsSignatureVerification("hub"));
        assertNull(manager.getPublicKeyForEntitlementsSignatureVerification("workforce"));
        assertNull(manager.getPublicKeyForEntitlementsSignatureVerification("unknown"));
        assertNull(manager.getPrivateKeyForSigningLicenses());
        assertTrue(log.has("Unable to read the entitlements key: Unknown entitlements provider."));
    }

    @Test
    void storedOrgEntitlementsDoNotVerify() {
        // The signature stored with these entitlements does not verify, so the org's entitlements
        // count as invalid.
        database.query("insert into item_org_entitlements values ('hubitem', ?, '{\"maxUsers\": 5}', 'AAAA') on conflict do nothing", null, ORG);
        assertFalse(manager.isOrgEntitlementsValid(new GWRegisteredApp("hub", "hubitem"), ORG));
        assertTrue(log.has("Unable to validate the org entitlements: The entitlements signature of hub can't be verified."));
    }

    @Test
    void entitlementsTaskProvisionsTheItemAndStopsAtTheSignature() throws Exception {
        database.query("delete from item_provisions", null);
        database.query("insert into users (username, account_id, role, level) values ('admin', ?, 'account_admin', 'LEVEL2') on conflict do nothing", null, ORG);
        database.query("insert into listings values ('hubitem', 'Hub') on conflict do nothing", null);
        // Refreshes the registered apps in the database, so the task below finds the hub app and
        // its item hubitem.
        new SharingAPIClient(ConfigStoreFactory.getConfigStoreConnection()).updateDBRegisteredApps(null, false);
        long now = System.currentTimeMillis();
        File entitlements = new File(STORE, "entitlements/hub.json");
        // Two scheduled entries: one effective a second ago (now − 1000 ms) and one a day ahead
        // (now + 86400000 ms, which is 24 hours).
        write(entitlements, "[{\"entitlements\": {\"effectiveDate\": " + (now - 1000) + ", \"maxUsers\": 5}, \"signature\": \"AAAA\"},"
                + " {\"entitlements\": {\"effectiveDate\": " + (now + 86400000) + "}, \"signature\": \"BBBB\"}]");
        // EntitlementsTask is a private inner class, so its constructor takes the outer manager
        // and has to be made accessible.
        Class<?> taskClass = Class.forName(PortalLicenseManager.class.getName() + "$EntitlementsTask");
        var constructor = taskClass.getDeclaredConstructor(PortalLicenseManager.class);
        constructor.setAccessible(true);
        Runnable task = (Runnable) constructor.newInstance(manager);
        // The first run provisions hubitem for the org's admin and then stops when the entitlement
        // signature fails to verify.
        task.run();
        assertNotNull(database.queryFirst("select provisioned_by from item_provisions where item_id = 'hubitem' and account_id = ?", row -> row.getString(1), ORG));
        assertTrue(log.has("FAILED_TO_APPLY_SCHEDULED_ENTITLEMENTS: Failed to apply the scheduled entitlements: Provider hub: "
                + "The entitlements signature of hub can't be verified."));
        // A second run finds the item already provisioned.
        task.run();
        assertTrue(log.has("Item hubitem is already provisioned."));
        // The file still holds both entries, so the failed run did not rewrite it.
        assertEquals(2, new JSONArray(Files.readString(entitlements.toPath())).length());
        // Without a site the task only logs that it has nothing to do.
        withoutSite(task);
        assertTrue(log.has("No site: the entitlements task has nothing to do."));
    }
}
