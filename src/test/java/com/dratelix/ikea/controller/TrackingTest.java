/*
 * Runs each tracking command from the home page and reads back what the Adjust and Firebase
 * Analytics classes recorded. Each check takes the newest entry of their static event lists. The
 * commands covered are an Adjust event, a purchase, an added product and custom events. The last
 * check shows that a custom event with no name adds nothing.
 */
package com.dratelix.ikea.controller;

import static com.dratelix.ikea.controller.StoreApiTest.map;
import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import host.Host;
import host.Page;
import host.ServedTest;

/** J22: the page's tracking commands reach the Adjust and Firebase Analytics stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest extends ServedTest {
    private final Host host = new Host();

    /**
     * Returns the newest Firebase event; it throws when nothing has been logged yet.
     */
    private static FirebaseAnalytics.LoggedEvent lastEvent() {
        return FirebaseAnalytics.events.get(FirebaseAnalytics.events.size() - 1);
    }

    // J22
    @Test
    public void trackingCommandsSendTheirEvents() throws Exception {
        Page home = StoreApiTest.home(host);
        // "e" is the event token, "r" the revenue and "d" a list of one-key maps. The next lines
        // show that list merged into one partner-parameter map, sku plus list.
        home.exec(host, "adjust.customEvent", map("e", "k3x9", "r", 1299.9, "d", Arrays.asList(map("sku", "10000001"), map("list", "home"))));
        AdjustEvent adjust = Adjust.events.get(Adjust.events.size() - 1);
        assertEquals("k3x9", adjust.eventToken);
        assertEquals(1299.9, adjust.revenue, 0);
        // TRY is expected although the command sends no currency.
        assertEquals("TRY", adjust.currency);
        assertEquals(map("sku", "10000001", "list", "home"), adjust.partnerParameters);

        // tID, r, t and s become transaction_id, value, tax and shipping. The whole numbers 5000
        // and 0 are read back as doubles.
        home.exec(host, "GAI.createTransaction", map("tID", "T7", "r", 5000, "t", 762.71, "s", 0));
        Bundle purchase = lastEvent().params;
        assertEquals("ecommerce_purchase", lastEvent().name);
        assertEquals(5000.0, purchase.getDouble("value"), 0);
        assertEquals(762.71, purchase.getDouble("tax"), 0);
        // The -1 default tells a missing shipping key apart from a shipping of 0.
        assertEquals(0.0, purchase.getDouble("shipping", -1), 0);
        // Joins three string params so that one assert covers transaction_id, affiliation and
        // currency.
        assertEquals("T7 MobileApp TRY", purchase.getString("transaction_id") + " " + purchase.getString("affiliation") + " " + purchase.getString("currency"));

        // n, s, c, p and q become item_name, item_id, item_category, price and quantity, with
        // quantity read back as a long, 2L.
        home.exec(host, "GAI.addProductToTransaction", map("tID", "T7", "n", "LINNEA", "s", "10000001", "c", "Chairs", "p", 1299.9, "q", 2));
        Bundle added = lastEvent().params;
        assertEquals("add_to_cart", lastEvent().name);
        assertEquals(1299.9, added.getDouble("price"), 0);
        assertEquals(2L, added.getLong("quantity"));
        assertEquals("LINNEA 10000001 Chairs", added.getString("item_name") + " " + added.getString("item_id") + " " + added.getString("item_category"));

        home.exec(host, "GAI.trackCustomEvent", map("e", "wishlist_add", "d", map("sku", "10000005", "qty", 2)));
        assertEquals("wishlist_add", lastEvent().name);
        // The values in "d" are read back as strings, so qty 2 arrives as "2".
        assertEquals("10000005 2", lastEvent().params.getString("sku") + " " + lastEvent().params.getString("qty"));
        // an event without a name is not sent
        int count = FirebaseAnalytics.events.size();
        home.exec(host, "GAI.trackCustomEvent", map("d", Collections.emptyMap()));
        assertEquals(count, FirebaseAnalytics.events.size());
    }
}
