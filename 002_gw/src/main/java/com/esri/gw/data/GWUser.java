/*
 * Immutable record of one users row, built by GWDatabase.getAccountUsers from the username,
 * full_name, email, role and level columns. Role and level are null when their column is null.
 * GWContent stores the username as provisioned_by.
 */
package com.esri.gw.data;

public class GWUser {

    private final String username;
    private final String fullName;
    private final String email;
    private final GWUserRole role;
    private final GWUserLevel level;

    public GWUser(String username, String fullName, String email, GWUserRole role, GWUserLevel level) {
        this.username = username;
        this.fullName = fullName;
        this.email = email;
        this.role = role;
        this.level = level;
    }

    public String getUsername() {
        return username;
    }

    public String getFullName() {
        return fullName;
    }

    public String getEmail() {
        return email;
    }

    public GWUserRole getRole() {
        return role;
    }

    public GWUserLevel getLevel() {
        return level;
    }
}
