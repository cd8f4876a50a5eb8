/*
 * Shows search suggestions under the header: as the suggestion delegate of the SearchHeaderView
 * passed in, it receives typed keywords, posts each to the catalog/suggestionlist endpoint and
 * lists the returned items over a dim backdrop. Only the newest request is kept, since a new
 * keyword or hide() cancels the pending one. Tapping a row reports it to the header's delegate,
 * hides the panel and writes the text into the field, and shouldGetSuggestion makes that text's
 * keyword skip one request.
 */
package com.dratelix.ikea.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratelix.ikea.R;
import api.ApiClient;
import api.client.ApiResponse;
import network.ResponseCallback;
import com.dratelix.ikea.model.SearchSuggestion;
import com.dratelix.uikit.FontManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

public class SearchSuggestionView extends RelativeLayout  implements SearchSuggestionViewDelegate {

    Context context;

    RecyclerView recyclerView;
    SearchAdapter adapter;
    SearchHeaderView searchHeaderView;
    /**
     * Cleared by hide(); while false, suggestKeywordWithHint skips one request and sets it back to
     * true.
     */
    boolean shouldGetSuggestion = true;
    LinearLayout mainView;
    /**
     * The pending suggestion call, cancelled before a new one starts or when the panel is hidden.
     */
    private Call previousRequest;


    public SearchSuggestionView(Context context, SearchHeaderView searchHeaderView) {
        super(context);


        this.context = context;
        this.searchHeaderView = searchHeaderView;
        // Registers as the header's suggestion delegate, so the text pipeline and focus changes
        // reach this view.
        this.searchHeaderView.searchSuggestionViewDelegate = this;


    }
    /**
     * The first call builds the panel and adapter around list; later calls reuse them, make the
     * panel visible again and swap in the new data.
     */
    public void show(ArrayList<SearchSuggestion> list) {


        if (mainView == null) {


            mainView = new LinearLayout(getContext());
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            mainView.setLayoutParams(layoutParams);


            recyclerView = new RecyclerView(context);

            LayoutParams params = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            recyclerView.setLayoutParams(params);

            recyclerView.setBackgroundColor(Color.WHITE);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            adapter = new SearchAdapter(list);
            recyclerView.setAdapter(adapter);
            mainView.setOrientation(LinearLayout.VERTICAL);
            mainView.addView(recyclerView);


            // A half-transparent view below the list fills the remaining height; tapping it calls
            // hide(), not just hideSuggestionList().
            View view = new View(getContext());
            LayoutParams dimParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            view.setBackgroundResource(R.color.transparent_black_fifty);
            view.setLayoutParams(dimParams);


            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    hide();
                }
            });

            mainView.addView(view);


            // The panel is added at index 0 only when this view already has a parent; the later
            // branch never adds it.
            if (getParent() != null) {
                addView(mainView,0);
            }
        } else {

            if (mainView.getVisibility() == GONE) {
                mainView.setVisibility(VISIBLE);
            }

            adapter.notifyData(list);

        }
    }

    /**
     * Clearing shouldGetSuggestion makes the next suggestKeywordWithHint call skip its request,
     * for example the one from the text written after a pick. A request still pending is
     * cancelled, so its answer does not show the list again.
     */
    public void hide() {
        if (mainView != null) {
            if (previousRequest != null) {
                previousRequest.cancel();
                previousRequest = null;
            }
            shouldGetSuggestion = false;
            mainView.setVisibility(GONE);
            adapter.notifyData(new ArrayList<SearchSuggestion>());
        }


    }

    /**
     * With the flag set, sends the keyword under SearchKeyword; with it cleared, sends nothing and
     * sets the flag again.
     */
    @Override
    public void suggestKeywordWithHint(String keyword) {


        if (shouldGetSuggestion == true) {


            // Cancelling first keeps an older keyword's answer from replacing a newer one.
            if (previousRequest != null) {
                previousRequest.cancel();
                previousRequest = null;
            }

            HashMap parameters = new HashMap();
            parameters.put("SearchKeyword", keyword);
            previousRequest = ApiClient.getInstance().requestWithOptions("catalog/suggestionlist", "POST", parameters, new ResponseCallback() {
                @Override
                public void onResponse(Call call, ApiResponse response) {
                    // A null or non-map body does nothing. Each SuggestionList entry is a map
                    // turned into a SearchSuggestion; a missing or empty list hides the panel
                    // instead.
                    if (response.body() != null && response.body() instanceof HashMap) {
                        HashMap map = (HashMap) response.body();

                        ArrayList items = (ArrayList) map.get("SuggestionList");
                        final ArrayList<SearchSuggestion> searchSuggestionArrayList = new ArrayList<>();

                        if (items != null && items.size() > 0) {
                            for (int i = 0; i < items.size(); i++) {
                                SearchSuggestion suggestion = new SearchSuggestion((HashMap) items.get(i));
                                searchSuggestionArrayList.add(suggestion);
                            }

                            // View changes are posted to the main looper, whatever thread delivers
                            // the response.
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    show(searchSuggestionArrayList);
                                }
                            });
                        } else {
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    hideSuggestionList();
                                }
                            });
                        }

                    }
                }

                @Override
                public void onFailure(Call call, IOException e) {

                }
            }, false, null, false);
        } else {
            shouldGetSuggestion = true;
        }
    }

    @Override
    public void hideSuggestionList() {
        if (mainView != null) {
            mainView.setVisibility(GONE);
        }
    }


    /**
     * Rows show each suggestion's getItem() text from items, which notifyData replaces as a whole.
     */
    private class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.Holder> {

        ArrayList<SearchSuggestion> items;


        SearchAdapter(ArrayList<SearchSuggestion> items) {
            this.items = items;

        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.search_suggestion, parent, false);
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(final Holder holder, int position) {
            holder.title.setText(items.get(position).getItem());
            // The listener is set on each bind and reads getAdapterPosition() at click time, so it
            // uses the row's current position. hide() runs before the text is written, so the flag
            // is already cleared when that text's change event reaches suggestKeywordWithHint.
            holder.title.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("FFFF", holder.title.getText().toString());
                    String item= holder.title.getText().toString();
                    searchHeaderView.delegate.onSuggestedSearch(item,items.get(holder.getAdapterPosition()));
                    hide();
                    searchHeaderView.setTextfieldText(item);
                }
            });

        }


        @Override
        public int getItemCount() {
            return items.size();
        }

        public class Holder extends RecyclerView.ViewHolder {

            public TextView title;

            public Holder(View view) {
                super(view);

                // The search_suggestion layout must contain a TextView with id text1.
                title = view.findViewById(R.id.text1);
                title.setTypeface(FontManager.getInstance().fontByName("Verdana").getGlyphs());
            }
        }

        /**
         * Replaces the list reference rather than its contents, then redraws every row; hide()
         * passes an empty list here.
         */
        void notifyData(ArrayList<SearchSuggestion> list) {

            Log.d("notifyData ",list.size()+"");
            items = list;
            this.notifyDataSetChanged();
        }


    }


}
