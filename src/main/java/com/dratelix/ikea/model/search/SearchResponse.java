/*
 * Bundles a search's product hits with a Suggestions group holding keyword, series and
 * deep-category SearchItem lists. Suggestions is a non-static inner class, so it can only be
 * created from an existing SearchResponse. One working order is to build the response with null
 * suggestions, create response.new Suggestions(...) and pass it to setSuggestions. The three
 * public Suggestions constructors fill one, two or three lists and leave the rest null.
 */
package com.dratelix.ikea.model.search;

import java.util.ArrayList;

public class SearchResponse {


    public class Suggestions {

        /**
         * Leaves all three lists null, and only code inside SearchResponse can call it.
         */
        private Suggestions() {

        }

        public Suggestions(ArrayList<SearchItem> keywords, ArrayList<SearchItem> series, ArrayList<SearchItem> deepCategories) {
            this.keywords = keywords;
            this.series = series;
            this.deepCategories = deepCategories;
        }

        public Suggestions(ArrayList<SearchItem> keywords, ArrayList<SearchItem> series) {
            this.keywords = keywords;
            this.series = series;
        }

        public Suggestions(ArrayList<SearchItem> keywords) {
            this.keywords = keywords;
        }

        private ArrayList<SearchItem> keywords;
        private ArrayList<SearchItem> series;
        private ArrayList<SearchItem> deepCategories;

        /**
         * getCategories and setCategories read and write the deepCategories field, so the accessor
         * name differs from the field name.
         */
        public ArrayList<SearchItem> getCategories() {
            return deepCategories;
        }

        public ArrayList<SearchItem> getKeywords() {
            return keywords;
        }

        public ArrayList<SearchItem> getSeries() {
            return series;
        }

        public void setCategories(ArrayList<SearchItem> categories) {
            this.deepCategories = categories;
        }

        public void setKeywords(ArrayList<SearchItem> keywords) {
            this.keywords = keywords;
        }

        public void setSeries(ArrayList<SearchItem> series) {
            this.series = series;
        }
    }

    /**
     * Whatever the constructor received is stored as given, including null.
     */
    private ArrayList<SearchItem> products;
    private Suggestions suggestions;

    public SearchResponse(ArrayList<SearchItem> products, Suggestions suggestions) {
        this.products = products;
        this.suggestions = suggestions;
    }

    public ArrayList<SearchItem> getProducts() {
        return products;
    }

    public Suggestions getSuggestions() {
        return suggestions;
    }

    public void setProducts(ArrayList<SearchItem> products) {
        this.products = products;
    }

    public void setSuggestions(Suggestions suggestions) {
        this.suggestions = suggestions;
    }
}
