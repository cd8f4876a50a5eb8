/*
 * Integer codes for the shopping mode: 1 for in store, 2 for online.
 */
package com.dratelix.ikea.model;

public @interface ShoppingType {
    public static final int STORE = 1;
    public static final int ONLINE = 2;
}
