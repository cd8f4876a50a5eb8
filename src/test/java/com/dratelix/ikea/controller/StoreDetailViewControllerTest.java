/*
 * Opens the store page for the store with Id 1, sends it a map location, and checks the native map
 * and the two buttons. One button is for public transport and the other for directions. A second
 * store page pushed on top of the first gets the same location, and its controller must build no
 * map.
 */
package com.dratelix.ikea.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import com.dratelix.ikea.activity.RootActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import app.api2.SessionSettings;
import host.Host;
import host.Page;
import host.ServedTest;
import host.Views;

@RunWith(RobolectricTestRunner.class)
public class StoreDetailViewControllerTest extends ServedTest {
    private final Host host = new Host();

    /**
     * Returns the first button in the window whose text equals the glyph; this is how the buttons
     * are told apart here, and a missing glyph fails the test.
     */
    static Button button(RootActivity root, String glyph) {
        for (Button button : Views.find(root.getWindow().getDecorView(), Button.class)) {
            if (glyph.equals(button.getText().toString())) return button;
        }
        throw new AssertionError("no button " + glyph);
    }

    // J35
    @Test
    public void storeMapHasItsMarkerAndBusAndDirectionsButtons() throws Exception {
        HashMap<String, Object> store = new HashMap<>();
        store.put("Id", 1);
        // The session store is set before launch, so the app starts with store 1.
        SessionSettings.getInstance().setStore(store);
        host.launchApp();
        RootActivity root = (RootActivity) host.runUntil("RootActivity", 20000);
        Views.push(host, Page.find(root, "/home"), "/store/1");
        Page page = Page.find(root, "store.htm?id=1");
        Views.ready(host, page);
        HashMap<String, Object> location = new HashMap<>();
        location.put("Latitude", 41.0082);
        location.put("Longitude", 28.9784);
        page.exec(host, "setMapLocation", location);

        // The one-element array lets the anonymous callback hand the map out. One host step runs
        // the callback; until it has run, map[0] stays null.
        final GoogleMap[] map = new GoogleMap[1];
        Views.find(root.getWindow().getDecorView(), MapView.class).get(0).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        host.step();
        assertEquals(1, map[0].markers.size());
        assertEquals(41.0082, map[0].markers.get(0).getPosition().latitude, 1e-9);
        assertEquals(28.9784, map[0].getCameraPosition().target.longitude, 1e-9);
        // Expects one marker at the sent latitude and the camera centred on the sent longitude at
        // zoom 15.
        assertEquals(15f, map[0].getCameraPosition().zoom, 0f);

        button(root, "\ue931").performClick();
        assertEquals("mostar.trigger('bus.click',{\"name\":\"DIRECTIONS_PUBLIC_TRANSPORT_BUTTON\"})", page.lastScript());
        button(root, "\ue930").performClick();
        Intent directions = shadowOf(root).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // Directions use a geo URI that queries the sent coordinates with the label Ikea.
        assertEquals("geo:0,0?q=41.0082,28.9784(Ikea)", directions.getDataString());

        // a store page pushed on another builds no map, not even for the location its page sends
        Views.push(host, page, "/store/2");
        Page nested = Page.find(root, "store.htm?id=2");
        Views.ready(host, nested);
        nested.exec(host, "setMapLocation", location);
        // The cast fails if the push to /store/2 did not open a StoreDetailViewController.
        StoreDetailViewController top = (StoreDetailViewController) root.getMainController().getTopController();
        assertTrue(Views.find(top.container(), MapView.class).isEmpty());
    }
}
