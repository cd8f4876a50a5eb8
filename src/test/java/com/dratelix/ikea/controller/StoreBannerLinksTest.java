/*
 * Builds a store home with three banners of kinds outside, none and app-link, and taps each in
 * order. The outside link starts a VIEW intent. The banner with no link starts nothing and logs
 * one analytics event. The app link is resolved through the stores page's sync until the product
 * detail screen is on top.
 */
package com.dratelix.ikea.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import com.dratelix.ikea.activity.RootActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import host.Host;
import host.Page;
import host.ServedTest;
import host.Views;

/** The other kinds of banner link: outside, none, and an app link the site resolves. */
@RunWith(RobolectricTestRunner.class)
public class StoreBannerLinksTest extends ServedTest {
    private final Host host = new Host();

    @Test
    public void outsideLinkLeavesTheAppNoLinkOnlyLogsAppLinkIsResolved() throws Exception {
        host.launchApp();
        List<HashMap<String, Object>> banners = new ArrayList<>();
        banners.add(StoreViewControllerTest.banner(server.url() + "/images/a.png", "https://www.example.org/offer", "outside"));
        banners.add(StoreViewControllerTest.banner(server.url() + "/images/b.png", null, "none"));
        banners.add(StoreViewControllerTest.banner(server.url() + "/images/c.png", "https://www.store.example/p/linnea-chair-10000001", "app-link"));
        List<ImageView> pages = StoreViewControllerTest.storeHomeWithBanners(host, banners);
        RootActivity root = (RootActivity) host.activity;

        pages.get(0).performClick();
        Intent outside = shadowOf(root).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://www.example.org/offer", outside.getDataString());

        // The count taken before the tap locates the new event and shows that exactly one was
        // added.
        int logged = FirebaseAnalytics.events.size();
        pages.get(1).performClick();
        // A null here means the tap started no activity.
        assertNull(shadowOf(root).getNextStartedActivity());
        assertEquals(logged + 1, FirebaseAnalytics.events.size());
        assertEquals("none", FirebaseAnalytics.events.get(logged).params.getString("label"));

        pages.get(2).performClick();
        Page store = Page.find(root, "stores.htm");
        // Steps at most 100 times until the stores page has been asked to sync, then answers that
        // sync.
        for (int i = 0; i < 100 && !"mostar.sync(true)".equals(store.lastScript()); i++) host.step();
        Views.answerSync(host, store);
        assertTrue(root.getMainController().getTopController() instanceof ProductDetailViewController);
        // Looks up the product page by the id at the end of the app link.
        Page.find(root, "product.htm?id=10000001");
    }
}
