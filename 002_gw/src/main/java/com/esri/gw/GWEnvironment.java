/*
 * Holds the web app's host name and its HTTP and HTTPS proxy base URLs, read from the
 * gw.properties file that PathFinder locates. init must run before the getters; until then each
 * getter returns null.
 */
package com.esri.gw;

import com.esri.arcgis.portal.util.EnhancedProperties;
import com.esri.arcgis.portal.util.PathFinder;

import java.io.IOException;

/** The web app's environment: the host name and proxy URLs of gw.properties. */
public class GWEnvironment {

    private String hostname;
    private String proxyServerBaseUrl;
    private String proxyServerBaseHttpsUrl;
    private boolean serviceDirectoryDisabled;

    /**
     * Reads the file afresh on each call, so a second call picks up edited values. Any IOException
     * from loading passes to the caller.
     */
    public void init() throws IOException {
        EnhancedProperties settings = new EnhancedProperties(PathFinder.getGwConfigPropertiesFilePath());
        hostname = settings.getString("hostname");
        proxyServerBaseUrl = settings.getString("proxyServerBaseUrl");
        proxyServerBaseHttpsUrl = settings.getString("proxyServerBaseHttpsUrl");
    }

    public String getHostname() {
        return hostname;
    }

    public String getProxyServerBaseUrl() {
        return proxyServerBaseUrl;
    }

    public String getProxyServerBaseHttpsUrl() {
        return proxyServerBaseHttpsUrl;
    }

    public void setServiceDirectoryDisabled(boolean serviceDirectoryDisabled) {
        this.serviceDirectoryDisabled = serviceDirectoryDisabled;
    }
}
