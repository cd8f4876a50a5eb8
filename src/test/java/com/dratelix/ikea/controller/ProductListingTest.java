/*
 * Drives the product listing screen through its page bridge. The page first sets the result count
 * in the native header, then opens the filter panel and after it the sort panel. Each panel sends
 * its choice back through choose, and the test reads the script the listing page got last. The
 * header's TextView list is looked up once and reread later, so the views at indices 0, 3 and 4
 * must keep their places.
 */
package com.dratelix.ikea.controller;

import static com.dratelix.ikea.controller.StoreApiTest.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dratelix.ikea.activity.RootActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import app.search.ProductListingHeader;
import host.Host;
import host.Page;
import host.ServedTest;
import host.Views;

@RunWith(RobolectricTestRunner.class)
public class ProductListingTest extends ServedTest {
    private final Host host = new Host();

    /** A panel page sends its choice; the panel closes and the listing page gets the answer. */
    private String choose(Page panel, String command, Object choice, Page listing) throws Exception {
        // The payload key is the command's first letter, so "filter" sends {f: choice} and "sort"
        // sends {s: choice}.
        panel.exec(host, command, map(command.substring(0, 1), choice));
        // Runs main-thread work due within the next 400 ms, so whatever the choice posts has run
        // before the listing's last script is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        return listing.lastScript();
    }

    // J30
    @Test
    public void countHeaderAndFilterAndSortPanelAnswerTheListingWithBadges() throws Exception {
        RootActivity root = (RootActivity) host.launchAppWithStore(1);
        Views.push(host, Page.find(root, "/home"), "/products");
        Page listing = Page.find(root, "products.htm");
        Views.ready(host, listing);
        listing.exec(host, "ui.updateCount", "42");
        // Collects every TextView under the first ProductListingHeader in the window.
        List<TextView> header = Views.find(Views.find(root.getWindow().getDecorView(), ProductListingHeader.class).get(0), TextView.class);
        // For a count of 42 the text must begin "42 ", with a space after the number; the message
        // shows the actual text if this fails.
        assertTrue(header.get(0).getText().toString(), header.get(0).getText().toString().startsWith("42 "));

        // Mode 1 opens the filter panel in the slide menu and mode 2 opens the sort panel.
        listing.exec(host, "ui.filterOrSort", map("mode", 1));
        Page filters = Page.find(root, "filters.htm");
        Views.ready(host, filters);
        assertTrue(root.getSlideMenu().isOpen());
        String answer = choose(filters, "filter", map("Keyword", "sofa", "Color", "red", "priceFrom", 10, "priceTo", 90), listing);
        // The answer embeds the choice as an escaped JSON string, so the Java literal matches
        // backslash-quote pairs around Color and red.
        assertTrue(answer, answer.startsWith("mostar.respond(") && answer.contains("\\\"Color\\\":\\\"red\\\""));
        assertFalse(root.getSlideMenu().isOpen());
        assertEquals(View.VISIBLE, header.get(3).getVisibility());
        // After the filter answer, the fourth header view is shown with the text "2".
        assertEquals("2", header.get(3).getText().toString());

        listing.exec(host, "ui.filterOrSort", map("mode", 2));
        Page sorting = Page.find(root, "sorting.htm");
        Views.ready(host, sorting);
        answer = choose(sorting, "sort", "price-asc", listing);
        assertTrue(answer, answer.startsWith("mostar.respond(") && answer.contains("\\\"sort\\\":\\\"price-asc\\\""));
        assertEquals(View.VISIBLE, header.get(4).getVisibility());
    }
}
