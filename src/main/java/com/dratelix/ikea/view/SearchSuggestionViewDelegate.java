/*
 * Lets SearchHeaderView send typed keywords to the suggestion panel and hide it.
 */
package com.dratelix.ikea.view;

public interface SearchSuggestionViewDelegate {
    void suggestKeywordWithHint(String text);
    void hideSuggestionList();
}
