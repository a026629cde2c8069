/*
 * Mutable holder of one item_provisions row's ids. GWContent fills it through the setters when it
 * reads a row, and reads it through the getters when it inserts a purchase. accountId is the org
 * the item serves; purchaserAccountId is the org that bought it.
 */
package com.esri.gw.data;

/** An item provisioned for an org (the account) that an org (the purchaser) bought. */
public class GWItemProvision {

    private String accountId;
    private String purchaserAccountId;
    private String provisionedItemId;

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getPurchaserAccountId() {
        return purchaserAccountId;
    }

    public void setPurchaserAccountId(String purchaserAccountId) {
        this.purchaserAccountId = purchaserAccountId;
    }

    public String getProvisionedItemId() {
        return provisionedItemId;
    }

    public void setProvisionedItemId(String provisionedItemId) {
        this.provisionedItemId = provisionedItemId;
    }
}
