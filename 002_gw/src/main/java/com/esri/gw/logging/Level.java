/*
 * Severities that PortalLogger maps by name onto the portal logger's levels.
 */
package com.esri.gw.logging;

public enum Level {
    SEVERE, WARNING, INFO
}
