package com.dratelix.ikea.model;

import json.JsonName;

public class DeepLink {

    /**
     * Fields are filled by name from the "Title" and "Link" keys.
     */
    @JsonName("Title")
    String title;

    @JsonName("Link")
    String link;

    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }
}
