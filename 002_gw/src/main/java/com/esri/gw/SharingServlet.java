/*
 * Builds the web app's components once at startup and serves a single POST route. init reads
 * configuration through GWEnvironment, GWInfo and the security helpers. It then wires one shared
 * GWDatabase into GWContent and PortalLicenseManager, and hands every part to the
 * PortalCacheManager that doPost calls. Because loadOnStartup is 1, the container runs init when
 * the app is deployed rather than on the first request. destroy shuts down every Hazelcast
 * instance in the JVM.
 */
package com.esri.gw;

import com.esri.gw.account.GWAccounts;
import com.esri.gw.account.GWInfo;
import com.esri.gw.cache.PortalDistributedHashImpl;
import com.esri.gw.content.GWContent;
import com.esri.gw.db.GWDatabase;
import com.esri.gw.security.GWIdentityStoreProviderImpl;
import com.esri.gw.security.GWSecurityRequestHandlerPortalImpl;
import com.esri.gw.security.GWTrustManager;
import com.hazelcast.core.Hazelcast;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** The web app's start: builds its parts and routes POST /sharing/rest/clearCache to the cache manager. */
@WebServlet(urlPatterns = "/rest/*", loadOnStartup = 1)
public class SharingServlet extends HttpServlet {

    /**
     * Both are created in init and reused by every request. doPost depends on cacheManager, so it
     * must not run before init completes.
     */
    PortalCacheManager cacheManager;
    PortalLicenseManager licenseManager;

    @Override
    public void init() throws ServletException {
        try {
            // The environment's init must come before its getters below; otherwise null host name
            // and proxy URLs would be passed on to accounts and content.
            GWEnvironment environment = new GWEnvironment();
            environment.init();
            GWAccounts accounts = new GWAccounts();
            accounts.setPortalHostname(environment.getHostname());
            GWInfo info = new GWInfo();
            info.init();
            // The same database instance goes to both content and the license manager, so they
            // read and write one store.
            GWDatabase database = new GWDatabase();
            GWContent content = new GWContent();
            content.setDatabase(database);
            content.setProxyServerBaseUrl(environment.getProxyServerBaseUrl());
            content.setProxyServerBaseUrlHttps(environment.getProxyServerBaseHttpsUrl());
            GWTrustManager trustManager = new GWTrustManager();
            trustManager.init();
            GWSecurityRequestHandlerPortalImpl securityRequestHandler = new GWSecurityRequestHandlerPortalImpl();
            securityRequestHandler.init();
            GWIdentityStoreProviderImpl identityStoreProvider = new GWIdentityStoreProviderImpl();
            identityStoreProvider.init();
            // The license manager and content point at each other. Both links are therefore set
            // before licenseManager.init runs.
            licenseManager = new PortalLicenseManager();
            licenseManager.setDatabase(database);
            licenseManager.setContent(content);
            content.setLicenseManager(licenseManager);
            licenseManager.init();
            cacheManager = new PortalCacheManager();
            cacheManager.setEnvironment(environment);
            cacheManager.setAccounts(accounts);
            cacheManager.setGwInfo(info);
            cacheManager.setContent(content);
            cacheManager.setTrustManager(trustManager);
            cacheManager.setSecurityRequestHandler(securityRequestHandler);
            cacheManager.setIdentityStoreProvider(identityStoreProvider);
            cacheManager.setCache(new PortalDistributedHashImpl("sharing"));
        } catch (IOException e) {
            // A configuration read failure becomes a ServletException, so the container does not
            // put the servlet into service.
            throw new ServletException(e);
        }
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // getPathInfo is the part after /rest. A null or any other path fails the equals test and
        // gets a 404.
        if ("/clearCache".equals(request.getPathInfo())) {
            cacheManager.clearCache(request, response, new GWRequest(request));
        } else {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
        }
    }

    @Override
    public void destroy() {
        // Stops every Hazelcast instance in the JVM, including any that HazelCastUtil started, so
        // their threads do not outlive the undeployed app.
        Hazelcast.shutdownAll();
    }
}
