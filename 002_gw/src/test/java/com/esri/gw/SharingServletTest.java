package com.esri.gw;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.esri.arcgis.portal.PortalSite;
import com.esri.arcgis.portal.util.EnhancedProperties;
import com.esri.arcgis.portal.util.PathFinder;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The web app's servlet in a Tomcat, answering POST /sharing/rest/clearCache. */
class SharingServletTest {

    static final SharingServlet servlet = new SharingServlet();
    static final Tomcat tomcat = new Tomcat();

    @BeforeAll
    static void start() throws Exception {
        PortalSite.create();
        tomcat.setBaseDir(System.getProperty("java.io.tmpdir") + "/sharing-test");
        // Port 0 lets Tomcat pick a free port, which clearCache reads back from the connector.
        tomcat.setPort(0);
        Context context = tomcat.addContext("/sharing", null);
        // Load on startup makes Tomcat call the servlet's init when it starts, before any request.
        Tomcat.addServlet(context, "sharing", servlet).setLoadOnStartup(1);
        context.addServletMappingDecoded("/rest/*", "sharing");
        tomcat.start();
    }

    @AfterAll
    static void stop() throws Exception {
        tomcat.stop();
        tomcat.destroy();
        PortalSite.stopDatabase();
    }

    static JSONObject clearCache(String format, String command) throws Exception {
        // The command is URL-encoded because it is JSON; with a null command the parameter is left
        // out entirely.
        String body = "f=" + format + (command == null ? "" : "&command=" + URLEncoder.encode(command, StandardCharsets.UTF_8));
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + tomcat.getConnector().getLocalPort() + "/sharing/rest/clearCache"))
                .header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(body)).build();
        return new JSONObject(HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body());
    }

    static String cmd(String name) {
        // Wraps the name as {"cmd": {"name": ...}}, the shape the servlet expects; test 2 sends
        // the name without this wrapper to get a failure.
        return "{\"cmd\": {\"name\": \"" + name + "\"}}";
    }

    @Test
    void eachCommandAnswersSuccess() throws Exception {
        EnhancedProperties settings = new EnhancedProperties(PathFinder.getGwConfigPropertiesFilePath());
        settings.setProperty("hostname", "portal.test");
        settings.save();
        // reinitEnvironment re-reads the properties file, so the servlet's environment takes up
        // the host name written above.
        assertEquals("{\"success\":true}", clearCache("json", cmd("reinitEnvironment")).toString());
        assertEquals("portal.test", servlet.cacheManager.getEnvironment().getHostname());
        // Restores the host name so later requests see localhost again.
        settings.setProperty("hostname", "localhost");
        settings.save();
        for (String name : new String[] {"securityConfigUpdated", "identityStoreUpdated", "memoryCache", "all"}) {
            servlet.cacheManager.cache.set("key", "value");
            assertEquals("{\"success\":true}", clearCache("json", cmd(name)).toString());
            // The two *Updated commands leave the cached value in place, while memoryCache and all
            // clear it.
            assertEquals(name.endsWith("Updated") ? "value" : null, servlet.cacheManager.cache.get("key"));
        }
    }

    @Test
    void aMissingCommandOrBadRequestAnswersFailure() throws Exception {
        assertEquals("The command parameter is missing.", clearCache("json", null).getString("message"));
        // html is not an allowed format, so a valid command still fails.
        assertEquals("Unable to clear the cache.", clearCache("html", cmd("all")).getString("message"));
        assertEquals("Unable to clear the cache.", clearCache("json", "{\"name\": \"all\"}").getString("message"));
    }
}
