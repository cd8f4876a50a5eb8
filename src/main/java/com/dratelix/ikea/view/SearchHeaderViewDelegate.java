/*
 * Callbacks from SearchHeaderView for cancel, barcode scan, field focus and search;
 * SearchSuggestionView calls onSuggestedSearch when a row is tapped.
 */
package com.dratelix.ikea.view;

import android.widget.EditText;

import com.dratelix.ikea.model.SearchSuggestion;

public interface SearchHeaderViewDelegate {
    void showScanView(Boolean show);
    void searchTextFieldDidBeginEditing(EditText textField);
    void searchHeaderShow(Boolean show);
    void onSearch(String text);
    void onSuggestedSearch(String text, SearchSuggestion suggestion);
}
