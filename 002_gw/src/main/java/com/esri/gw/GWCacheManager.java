/*
 * Declares the single call that clears the web app's cache for one HTTP request.
 */
package com.esri.gw;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface GWCacheManager {

    void clearCache(HttpServletRequest request, HttpServletResponse response, GWRequest gwRequest);
}
