package adapter;

import com.dratelix.ikea.model.search.SearchItem;

/** Taps on the rows of a SearchResultsAdapter. */
public interface SearchItemListener {
    void openProduct(SearchItem item);

    void addToBasket(SearchItem item);

    void openSeries(SearchItem item);

    void selectSuggestion(SearchItem item);

    void openCategory(SearchItem item);
}
