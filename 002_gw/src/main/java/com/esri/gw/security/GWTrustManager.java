package com.esri.gw.security;

import com.esri.arcgis.portal.admin.core.site.SiteManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/** The servers the web app trusts. */
public class GWTrustManager {

    private final List<Object> trustedServers = new ArrayList<Object>();

    /** Re-reads trustedServers of the security settings' properties; none without a site. */
    public void init() throws IOException {
        trustedServers.clear();
        if (SiteManager.getInstance().isSiteInitialized()) {
            JSONArray servers = SiteManager.getInstance().getSiteSecurityManager().getSecurityConfig().getProperties()
                    .optJSONArray("trustedServers");
            if (servers != null) {
                trustedServers.addAll(servers.toList());
            }
        }
    }
}
