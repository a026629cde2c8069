package com.esri.gw;

/** The response formats of the web app. */
public enum GWFormat {
    json
}
