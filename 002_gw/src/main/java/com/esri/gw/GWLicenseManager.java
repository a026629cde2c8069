/*
 * Supplies the keys that verify providers' entitlement signatures and that sign licenses.
 */
package com.esri.gw;

public interface GWLicenseManager {

    byte[] getPublicKeyForEntitlementsSignatureVerification(String providerId);

    byte[] getPrivateKeyForSigningLicenses();
}
