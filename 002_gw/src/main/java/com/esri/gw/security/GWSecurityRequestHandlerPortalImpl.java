package com.esri.gw.security;

import com.esri.arcgis.portal.util.EnhancedProperties;
import com.esri.arcgis.portal.util.PathFinder;

import java.io.IOException;

/** Checks the web app's requests against the portal's tokens. */
public class GWSecurityRequestHandlerPortalImpl {

    public static boolean r;

    private String tokenSharedKey;

    /** Re-reads the token shared key of gw.properties, which the node agent keeps in step with the site's. */
    public void init() throws IOException {
        tokenSharedKey = new EnhancedProperties(PathFinder.getGwConfigPropertiesFilePath()).getString("tokenSharedKey");
    }
}
