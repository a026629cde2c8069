/*
 * Org roles, stored by name in the role column; valueOf needs an exact match.
 */
package com.esri.gw.data;

public enum GWUserRole {
    account_admin, account_user
}
