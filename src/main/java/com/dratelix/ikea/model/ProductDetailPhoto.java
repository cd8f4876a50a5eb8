/*
 * Plain holder for a product photo's small and full image URLs plus a link.
 */
package com.dratelix.ikea.model;

public class ProductDetailPhoto {

    public String smallUrl;
    public String fullUrl;
    public String link;
}
