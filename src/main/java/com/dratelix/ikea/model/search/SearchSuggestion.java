/*
 * Wraps a raw map and reads its "Id" and "Name" entries once, at construction.
 */
package com.dratelix.ikea.model.search;

import java.util.HashMap;

public class SearchSuggestion {

    private String id;
    private String item;
    private HashMap map;

    public SearchSuggestion(HashMap map){
        this.map=map;
        // A non-String value throws ClassCastException, and a missing key gives null.
        this.id = (String)map.get("Id");
        this.item = (String)map.get("Name");
    }

    public HashMap getData() {
        return map;
    }

    public String getId() {
        return id;
    }

    public String getItem() {
        return item;
    }
}
