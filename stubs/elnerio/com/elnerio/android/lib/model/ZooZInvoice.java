/*
 * Stand-in for the payment checkout SDK's ZooZInvoice (the SDK is not served): the items of one
 * purchase, passed to CheckoutActivity in the ZOOZ_INVOICE extra.
 */
package com.elnerio.android.lib.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ZooZInvoice implements Serializable {

    private final ArrayList<Item> items = new ArrayList<Item>();

    public void addItem(String name, int quantity, double price, String id, String additionalDetails) {
        items.add(new Item(name, quantity, price, id, additionalDetails));
    }

    private static class Item implements Serializable {
        final String name;
        final int quantity;
        final double price;
        final String id;
        final String additionalDetails;

        Item(String name, int quantity, double price, String id, String additionalDetails) {
            this.name = name;
            this.quantity = quantity;
            this.price = price;
            this.id = id;
            this.additionalDetails = additionalDetails;
        }
    }
}
