/*
 * Represents a listing by its item id alone. Only this package can build the nested Item, and
 * GWContent reads the id through getItem().getId().
 */
package com.esri.gw.data;

/** A listing of the marketplace, for its item. */
public class GWListingResource {

    public static class Item {

        private final String id;

        Item(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    private final Item item;

    public GWListingResource(String itemId) {
        this.item = new Item(itemId);
    }

    public Item getItem() {
        return item;
    }
}
