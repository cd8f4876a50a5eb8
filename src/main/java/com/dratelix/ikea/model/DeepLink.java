/*
 * Holds a titled link read from JSON by Gson, which maps the keys "Title" and "Link" to the two
 * fields.
 */
package com.dratelix.ikea.model;

import com.google.gson.annotations.SerializedName;

public class DeepLink {

    @SerializedName("Title")
    String title;

    @SerializedName("Link")
    String link;

    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }
}
