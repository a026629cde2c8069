/*
 * User levels, stored by name in the users table's level column.
 */
package com.esri.gw.data;

public enum GWUserLevel {
    LEVEL1, LEVEL2
}
