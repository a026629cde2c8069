package com.esri.gw.account;

/** The web app's accounts, on the portal's host name. */
public class GWAccounts {

    private String portalHostname;

    public void setPortalHostname(String portalHostname) {
        this.portalHostname = portalHostname;
    }
}
