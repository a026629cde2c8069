package com.esri.gw;

import javax.servlet.http.HttpServletRequest;

public class GWRequest {

    private final HttpServletRequest request;

    public GWRequest(HttpServletRequest request) {
        this.request = request;
    }

    /** The format that the f parameter names; null when it names none of the web app's. */
    public GWFormat getFormat() {
        for (GWFormat format : GWFormat.values()) {
            if (format.name().equalsIgnoreCase(request.getParameter("f"))) {
                return format;
            }
        }
        return null;
    }
}
