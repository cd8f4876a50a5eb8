/*
 * Types into the search bar and checks the suggestions. Fewer than three characters fetch nothing,
 * and a text the page sets fills the bar without a fetch. A product row's button posts
 * addToBasket, and a series row opens the product listing. After an empty answer, a new lookup
 * from a pushed search page still lists rows.
 */
package app.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dratelix.ikea.activity.RootActivity;
import com.dratelix.ikea.controller.ProductListingViewController;
import com.dratelix.ikea.controller.SearchViewController;
import com.dratelix.ikea.controller.SearchViewControllerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.datepicker.EventBus;
import host.Host;
import host.Page;
import host.ServedTest;
import host.Views;

@RunWith(RobolectricTestRunner.class)
public class SearchResultsViewTest extends ServedTest {
    private final Host host = new Host();

    @Test
    public void lookupsNeedThreeCharactersRowsOpenRoutesAndAddPostsItsEvent() throws Exception {
        // Registered before launch; records the data of each addToBasket event.
        final List<HashMap<String, Object>> added = new ArrayList<>();
        EventBus.getInstance().addBlockListener("addToBasket", new EventBus.BlockListener() {
            @Override
            public void onBlock(HashMap<String, Object> data) {
                added.add(data);
            }
        });
        host.launchApp();
        EditText field = SearchViewControllerTest.openSearchPage(host);
        RootActivity root = (RootActivity) host.activity;
        // two characters fetch nothing, three do
        field.setText("to");
        // Thirty steps with no list show that two characters sent no lookup.
        for (int i = 0; i < 30; i++) host.step();
        assertTrue(Views.find(root.getWindow().getDecorView(), RecyclerView.class).isEmpty());
        field.setText("tova");
        // Waits for the list that the four-character lookup fills.
        RecyclerView list = SearchViewControllerTest.suggestions(host);
        // a text the page sets fills the bar and fetches nothing: the TOVA rows stay
        Page.find(root, "search.htm").exec(host, "searchText", "linnea");
        assertEquals("linnea", field.getText().toString());
        for (int i = 0; i < 40; i++) host.step();
        // Laying out a tall list binds its rows, so view holders can be found by position.
        list.layout(0, 0, 480, 4000);
        assertEquals("TOVA", ((android.widget.TextView) list.findViewHolderForAdapterPosition(1).itemView).getText().toString());

        int product = -1, series = -1;
        // Walking from the end leaves each variable at the lowest index of its type.
        for (int i = list.getAdapter().getItemCount() - 1; i >= 0; i--) {
            if (list.getAdapter().getItemViewType(i) == SearchResultsView.TYPE_PRODUCT) product = i;
            if (list.getAdapter().getItemViewType(i) == SearchResultsView.TYPE_SERIES) series = i;
        }
        Views.find(list.findViewHolderForAdapterPosition(product).itemView, Button.class).get(0).performClick();
        assertEquals(1, added.size());
        // The row's button marks the event as requestedFromAR and sends the product's code.
        assertEquals(true, added.get(0).get("requestedFromAR"));
        assertEquals("10000003", added.get(0).get("sprCode"));
        list.findViewHolderForAdapterPosition(series).itemView.performClick();
        host.step();
        // Answers the home page's sync so the series route can push the listing.
        Views.answerSync(host, Page.find(root, "/home"));
        assertTrue(root.getMainController().getTopController() instanceof ProductListingViewController);
        Page products = Page.find(root, "products.htm?series=1002");

        // an empty answer leaves the next lookup to run
        Views.push(host, products, "/search");
        SearchViewController search = (SearchViewController) root.getMainController().getTopController();
        field = Views.find(Views.find(search.container(), SearchBar.class).get(0), EditText.class).get(0);
        // This lookup has no results, and the next one must still run.
        field.setText("zzzq");
        for (int i = 0; i < 40; i++) host.step();
        field.setText("linn");
        // Steps until the search page lists rows, up to 100 steps.
        for (int i = 0; i < 100 && !listed(search.container()); i++) host.step();
        assertTrue(listed(search.container()));
    }

    /**
     * True when the first list under the view has at least one item.
     */
    private static boolean listed(View view) {
        List<RecyclerView> lists = Views.find(view, RecyclerView.class);
        return !lists.isEmpty() && lists.get(0).getAdapter().getItemCount() > 0;
    }
}
