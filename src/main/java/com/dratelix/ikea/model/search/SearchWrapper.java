/*
 * Groups SearchItems under a header string and an integer type tag, so that a list of wrappers can
 * hold several labelled sections of results, each kept as its own unit.
 */
package com.dratelix.ikea.model.search;

import java.util.ArrayList;

public class SearchWrapper {
    private String header;
    /**
     * A plain int with no range check; its meaning is left to the code that reads it.
     */
    private int type;
    private ArrayList<SearchItem> searchItems;

    public SearchWrapper(String header, int type, ArrayList<SearchItem> searchItems) {
        this.header = header;
        this.type = type;
        this.searchItems = searchItems;
    }

    public String getHeader() {
        return header;
    }

    public ArrayList<SearchItem> getSearchItems() {
        return searchItems;
    }

    public int getType() {
        return type;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setSearchItems(ArrayList<SearchItem> searchItems) {
        this.searchItems = searchItems;
    }

    public void setType(int type) {
        this.type = type;
    }
}
