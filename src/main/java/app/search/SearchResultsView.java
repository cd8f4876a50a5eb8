/*
 * Shows search suggestions for a SearchBar as an overlay list. The constructor makes this view the
 * bar's suggestionListener, so debounced text arrives in onQueryChanged; queries of three or more
 * characters go to fetchSuggestions, which sends a search request, parses the JSON with Gson and
 * hands it to handleResponse. That groups the answer into typed sections and posts either
 * showContainer or a hide to the main thread. The container, a list over a translucent
 * tap-to-close area, is built on the first results and reused. Row taps come back through the
 * SearchItemListener methods.
 */
package app.search;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.ApiClient;
import app.api2.LanguageStore;
import app.api2.WebResourceHost;
import app.callback.ApiCallback;
import app.datepicker.EventBus;
import app.router.RouteTable;
import com.dratelix.ikea.R;
import com.dratelix.ikea.activity.RootActivity;
import com.dratelix.ikea.model.search.SearchItem;
import com.dratelix.ikea.model.search.SearchResponse;
import com.dratelix.ikea.model.search.SearchSuggestion;
import com.dratelix.ikea.model.search.SearchWrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Response;

import com.google.gson.Gson;

import adapter.SearchItemListener;
import adapter.SearchResultsAdapter;

public class SearchResultsView extends RelativeLayout implements SuggestionListener, SearchItemListener {
    /**
     * Section kinds stored in each SearchWrapper; handleResponse adds sections in this order.
     */
    public static int TYPE_KEYWORD = 0;
    public static int TYPE_SERIES = 1;
    public static int TYPE_CATEGORY = 2;
    public static int TYPE_PRODUCT = 3;
    SearchBar searchBar;
    LinearLayout container;
    RecyclerView resultsList;
    SearchResultsAdapter adapter;
    ArrayList<SearchWrapper> items = new ArrayList<>();
    /**
     * Cleared on the first showResults, which also stores that first result set in items; later
     * results only replace the adapter's rows.
     */
    boolean firstLoad = true;

    /**
     * One-shot skip: hideContainer sets it false, and the next fetchSuggestions sends nothing and
     * sets it true again. So after a hide, for example from a submit or a chosen suggestion, the
     * first following query change starts no lookup.
     */
    boolean shouldGetSuggestion = true;

    /**
     * The request in flight; cancelPending cancels and nulls it, and each new fetch replaces it.
     */
    private Call pendingCall;
    Context context;

    /**
     * The container is built on the first results, not here.
     */
    public SearchResultsView(Context context, SearchBar searchBar) {
        super(context);
        this.context = context;
        this.searchBar = searchBar;
        searchBar.suggestionListener = this;
    }

    private void fetchSuggestions(String text) {
        if (shouldGetSuggestion) {
            // A newer query cancels the older request before sending its own.
            this.cancelPending();

            HashMap<String, String> headers = new HashMap<>();
            HashMap<String, Object> body = new HashMap<>();

            body.put("IncludeSuggestions", true);

            body.put("IsSellable", true);

            body.put("Keyword", text);
            body.put("Language", LanguageStore.getInstance().getDefaultLanguage());

            body.put("StoreCode", WebResourceHost.getSharedInstance().getStoreCode());
            this.pendingCall = ApiClient.getInstance().getService()
                    .send("api/search/products", "GET", body, headers, new ApiCallback() {
                        @Override
                        public void onFail(Call call, Response response, IOException e) {

                        }

                        @Override
                        public void onSuccess(Call call, Response response) {

                            if (response.body() != null) {
                                try {
                                    // Reading or parsing errors are caught and dropped, like
                                    // failures.
                                    String json = response.body().string();

                                    Gson converter = new Gson();
                                    SearchResponse searchResponse = converter.fromJson(json, SearchResponse.class);

                                    // Runs on the callback's thread; handleResponse moves view
                                    // work to the main thread.
                                    SearchResultsView.this.handleResponse(searchResponse);
                                } catch (Exception e) {
                                }
                            }
                        }
                    });
        } else
            this.shouldGetSuggestion = true;
    }

    /**
     * Adds a section only for a non-null, non-empty list. For example keywords [a], an empty
     * category list and two products give two sections: keyword, then product. Null suggestions
     * skip the first three checks.
     */
    public void handleResponse(SearchResponse response) {
        ArrayList<SearchWrapper> results = new ArrayList<>();

        if (response.getSuggestions() != null) {
            if (response.getSuggestions().getKeywords() != null && !response.getSuggestions().getKeywords().isEmpty()) {
                results.add(new SearchWrapper(null, TYPE_KEYWORD, response.getSuggestions().getKeywords()));
            }

            if (response.getSuggestions().getSeries() != null && !response.getSuggestions().getSeries().isEmpty()) {
                results.add(new SearchWrapper(null, TYPE_SERIES, response.getSuggestions().getSeries()));
            }

            if (response.getSuggestions().getCategories() != null && !response.getSuggestions().getCategories().isEmpty()) {
                results.add(new SearchWrapper(null, TYPE_CATEGORY, response.getSuggestions().getCategories()));
            }
        }


        if (response.getProducts() != null && !response.getProducts().isEmpty()) {
            results.add(new SearchWrapper(null, TYPE_PRODUCT, response.getProducts()));
        }


        // Posted to the main looper because views may be touched only on the main thread; an empty
        // answer hides the container without setting the one-shot skip.
        if (!results.isEmpty()) {
            new Handler(Looper.getMainLooper()).post(() -> {
                SearchResultsView.this.showResults(results);
            });
        } else {
            new Handler(Looper.getMainLooper()).post(() -> {
                SearchResultsView.this.hideOnEmpty();
            });
        }
    }

    private void showResults(ArrayList<SearchWrapper> results) {
        if (SearchResultsView.this.firstLoad) {
            SearchResultsView.this.firstLoad = false;

            SearchResultsView.this.items = results;
        }

        SearchResultsView.this.showContainer(results);
    }

    private void hideOnEmpty() {
        // Only hides: the next lookup still runs.
        if (SearchResultsView.this.container != null)
            SearchResultsView.this.container.setVisibility(View.GONE);
    }

    /**
     * Tap on the translucent area: hides and empties the list and sets the one-shot skip, but a
     * pending request keeps running.
     */
    private void hideOnClick(View view) {
        this.hideContainer();
    }

    /**
     * SearchBar calls this on submit and on focus loss, so both cancel the lookup and set the
     * one-shot skip.
     */
    @Override
    public void clear() {
        this.reset();

        if (this.container != null)
            this.container.setVisibility(GONE);
    }

    @Override
    public void openProduct(SearchItem item) {
        // Search is switched off before routing; sprCode 123, for example, gives the route
        // /product/123.
        RootActivity.getTopInstance().getMainController().setSearchActive(Boolean.FALSE);

        Uri uri = Uri.parse("/product/" + item.getSprCode());
        RouteTable.getInstance().dispatch(uri, "rollo", RootActivity.getTopInstance().getMainController());
    }

    @Override
    public void addToBasket(SearchItem item) {
        HashMap<String, Object> params = new HashMap<>();
        // Objects.equals also treats two null store codes as equal. The default store sends
        // addToBasket with requestedFromAR; any other store sends addToList with quantity 1 and
        // then goes back.
        if (Objects.equals(
                WebResourceHost.getSharedInstance().getStoreCode(),
                WebResourceHost.defaultStoreCode
        )) {

            params.put("sprCode", item.getSprCode());

            params.put("requestedFromAR", true);
            EventBus.getInstance().notifyEvent("addToBasket", params, null);

        } else {
            params.put("sprCode", item.getSprCode());
            params.put("quantity", 1);
            EventBus.getInstance().notifyEvent("addToList", params, null);

            RootActivity.getTopInstance().handleBack();
        }
    }

    @Override
    public void openSeries(SearchItem item) {
        RootActivity.getTopInstance().getMainController().setSearchActive(Boolean.FALSE);

        // getId() must not be null, since toString is called on it; openCategory has the same
        // rule.
        Uri uri = Uri.parse("/series/" + item.getId().toString());

        RouteTable.getInstance().dispatch(uri, "rollo", RootActivity.getTopInstance().getMainController());
    }

    @Override
    public void onQueryChanged(String value) {
        // Together with SearchBar's two-character filter, ab is dropped here and abc is fetched.
        if (value.length() > 2) {
            this.fetchSuggestions(value);
        }
    }

    @Override
    public void selectSuggestion(SearchItem item) {
        String title = item.getTitle();
        // A null id becomes an empty string; Name and Id go to the host inside a SearchSuggestion.
        // searchBar.listener must be set.
        String id=(item.getId()!=null?item.getId().toString():"");
        HashMap<String,String> data=new HashMap<>();
        data.put("Name",title);
        data.put("Id",id);
        this.searchBar.listener.onSuggestedSearch(title,new SearchSuggestion(data));
        // Hidden before the text is set, so shouldGetSuggestion is already false when that text
        // change arrives. A lookup still pending is cancelled, so its answer does not reopen the list.
        this.reset();


        this.searchBar.setTextfieldText(title);
    }

    @Override
    public void openCategory(SearchItem item) {
        RootActivity.getTopInstance().getMainController().setSearchActive(Boolean.FALSE);

        Uri uri = Uri.parse("/category/" + item.getId().toString());

        RouteTable.getInstance().dispatch(uri, "rollo", RootActivity.getTopInstance().getMainController());
    }

    public void reset() {
        this.cancelPending();

        this.hideContainer();
    }

    /**
     * Nulling the field makes a second call do nothing.
     */
    public void cancelPending() {
        if (this.pendingCall != null) {
            this.pendingCall.cancel();
            this.pendingCall = null;
        }
    }


    public void hideContainer() {
        // The skip flag is set even if the container was never built. adapter exists whenever
        // container does, since showContainer creates both, and emptying it leaves the hidden list
        // with no rows.
        this.shouldGetSuggestion = false;
        if (this.container != null) {
            this.container.setVisibility(View.GONE);
            this.adapter.setItems(new ArrayList<SearchWrapper>());
        }
    }

    /**
     * The first call builds a vertical layout with the list, sized to its rows, above a
     * translucent view that fills the rest and hides the list on tap, and gives results to the new
     * adapter. It is inserted at index 0 only if this view already has a parent; later calls do
     * not attach it, only make it visible and replace the rows.
     */
    public void showContainer(ArrayList<SearchWrapper> results) {
        if (this.container == null) {

            this.container = new LinearLayout(this.getContext());
            this.container.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            ));

            this.resultsList = new RecyclerView(this.context);
            RelativeLayout.LayoutParams resultsListParams =
                    new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
            this.resultsList.setLayoutParams(resultsListParams);

            this.resultsList.setBackgroundColor(Color.WHITE);

            this.resultsList.setLayoutManager(new LinearLayoutManager(this.getContext()));

            this.adapter = new SearchResultsAdapter(results, SearchResultsView.this.context, this);

            this.resultsList.setAdapter(this.adapter);

            this.container.setOrientation(LinearLayout.VERTICAL);
            this.container.addView(this.resultsList);


            View transparentView = new View(this.getContext());
            RelativeLayout.LayoutParams transparentParams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);


            transparentView.setBackgroundResource(R.color.colorTranslucentBackground);
            transparentView.setLayoutParams(transparentParams);
            transparentView.setOnClickListener(view -> SearchResultsView.this.hideOnClick(view));
            this.container.addView(transparentView);

            if (this.getParent() != null) {
                this.addView(this.container,0);
            }
        } else {
            if (this.container.getVisibility() == View.GONE) {
                this.container.setVisibility(View.VISIBLE);
            }

            this.adapter.setItems(results);
        }
    }

    /**
     * Lets a caller arm or skip the next lookup; the Boolean is unboxed, so null throws.
     */
    public void setShouldGetSuggestion(Boolean value) {
        this.shouldGetSuggestion = value;
    }
}
