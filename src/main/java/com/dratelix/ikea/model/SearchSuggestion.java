/*
 * Builds a search suggestion from a map whose first value is a nested map carrying Id and Name,
 * and keeps the original map for getData.
 */
package com.dratelix.ikea.model;

import java.util.HashMap;

public class SearchSuggestion {

    public SearchSuggestion(HashMap map) {
        _data = map;

        // Reads the value under whichever key the HashMap iterates first, so with several keys the
        // pick follows hash order; an empty map throws ArrayIndexOutOfBoundsException.
        HashMap fields = (HashMap) _data.get(_data.keySet().toArray()[0]);
        _id = String.valueOf(fields.get("Id"));
        _item = (String) fields.get("Name");
    }

    private HashMap _data;
    private String _id;
    private String _item;

    public HashMap getData() {
        return _data;
    }

    public String getItem() {
        return _item;
    }

    public String getId() {
        return _id;
    }
}
