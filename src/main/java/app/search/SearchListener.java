/*
 * Callbacks through which SearchBar and SearchResultsView report cancel, scan, submitted and
 * suggested searches, and field focus.
 */
package app.search;

import android.widget.EditText;

import com.dratelix.ikea.model.search.SearchSuggestion;

public interface SearchListener {
    void searchTextFieldDidBeginEditing(EditText sender);
    void onSearch(String query);
    void showScanView(Boolean hideResults);
    void onSuggestedSearch(String query,SearchSuggestion item);
    void searchHeaderShow(Boolean visible);
}
