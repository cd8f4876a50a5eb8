/*
 * Implemented by SearchResultsView; SearchBar sends it debounced query text and clear requests.
 */
package app.search;

public interface SuggestionListener {
    void clear();
    void onQueryChanged(String value);
}
