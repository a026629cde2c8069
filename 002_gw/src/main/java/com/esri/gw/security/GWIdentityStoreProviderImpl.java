package com.esri.gw.security;

import com.esri.arcgis.portal.admin.core.site.SiteManager;

import java.io.IOException;

import org.json.JSONObject;

/** The identity store that the web app's users come from. */
public class GWIdentityStoreProviderImpl {

    private JSONObject identityStore;

    /** Re-reads identityStore of the security settings; none without a site. */
    public void init() throws IOException {
        identityStore = SiteManager.getInstance().isSiteInitialized()
                ? SiteManager.getInstance().getSiteSecurityManager().getSecurityConfig().optJSONObject("identityStore") : null;
    }
}
