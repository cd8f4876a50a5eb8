/*
 * Opens the store home page in the launched app, has it load two banners and checks the carousel
 * they fill. It then taps the first banner and checks that the product page from its link opens
 * and that a Banner_Click event is logged. Last it pushes one store page on another and checks
 * that the nested one gets no carousel. It also checks that the nested page still loads a banner
 * whose link is null, sent straight to its "__mostar" bridge.
 */
package com.dratelix.ikea.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ImageView;

import com.dratelix.ikea.activity.RootActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.synnapps.carouselview.CarouselView;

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

@RunWith(RobolectricTestRunner.class)
public class StoreViewControllerTest extends ServedTest {
    private final Host host = new Host();

    /**
     * Builds one banner map with the keys the page sends. A null link leaves ShowcaseImageURL out
     * rather than storing null. The location is always "store-home", which the click event later
     * reports as its category.
     */
    static HashMap<String, Object> banner(String image, String link, String area) {
        HashMap<String, Object> banner = new HashMap<>();
        banner.put("ShowcaseImage", image);
        if (link != null) banner.put("ShowcaseImageURL", link);
        banner.put("ShowcaseGoogleEventCodeArea", area);
        banner.put("ShowcaseBannerLocationName", "store-home");
        return banner;
    }

    /** Opens the store home page as a page does and has it load the given banners; returns the carousel's pages. */
    static List<ImageView> storeHomeWithBanners(Host host, List<HashMap<String, Object>> banners) throws Exception {
        // Waits up to 20000 ms for RootActivity, so host.activity must already be set by a launch
        // call before this runs.
        RootActivity root = (RootActivity) host.runUntil("RootActivity", 20000);
        Views.push(host, Page.find(root, "/home"), "/stores");
        Page page = Page.find(root, "stores.htm");
        // The page is made ready before loadBanners is executed on it.
        Views.ready(host, page);
        page.exec(host, "loadBanners", banners);
        // Takes the first CarouselView under the whole window; get(0) throws if the store page
        // made none.
        CarouselView carousel = Views.find(root.getWindow().getDecorView(), CarouselView.class).get(0);
        // The carousel holds one ImageView per banner, so two banners give a list of two.
        return Views.find(carousel, ImageView.class);
    }

    // J34
    @Test
    public void bannersFillTheCarouselAndATapOpensItsRouteAndIsLogged() throws Exception {
        host.launchApp();
        List<HashMap<String, Object>> banners = new ArrayList<>();
        banners.add(banner(server.url() + "/images/sofa.png", "storeapp://product/10000003", "sofa-week"));
        banners.add(banner(server.url() + "/images/lamp.png", "storeapp://category/31", "lamps"));
        List<ImageView> pages = storeHomeWithBanners(host, banners);
        assertEquals(2, pages.size());
        pages.get(0).performClick();
        host.step();
        // Lets the store page's sync go through before the top controller and the product page are
        // checked.
        Views.answerSync(host, Page.find(host.activity, "stores.htm"));
        assertTrue(((RootActivity) host.activity).getMainController().getTopController() instanceof ProductDetailViewController);
        // Throws unless a loaded page's URL carries the id 10000003 taken from the banner link.
        Page.find(host.activity, "product.htm?id=10000003");
        // The newest logged event is the tap.
        FirebaseAnalytics.LoggedEvent click = FirebaseAnalytics.events.get(FirebaseAnalytics.events.size() - 1);
        assertEquals("Banner_Click", click.name);
        // The label comes from ShowcaseGoogleEventCodeArea and the category from
        // ShowcaseBannerLocationName.
        assertEquals("sofa-week", click.params.getString("label"));
        assertEquals("store-home", click.params.getString("category"));

        // a store page pushed on another gets no carousel; a banner whose link is null still loads
        Views.push(host, Page.find(host.activity, "product.htm?id=10000003"), "/stores");
        StoreViewController stores = (StoreViewController) ((RootActivity) host.activity).getMainController().getTopController();
        // The second /stores push starts from the first store controller's own web view, so the
        // new store page sits on top of another store page.
        Views.push(host, new Page((WebView) stores.glue.webView), "/stores");
        StoreViewController nested = (StoreViewController) ((RootActivity) host.activity).getMainController().getTopController();
        // The nested controller must be a new instance, and its content container must hold no
        // carousel.
        assertTrue(nested != stores && Views.find(nested.contentContainer(), CarouselView.class).isEmpty());
        // The bridge is looked up under its script name and invoked by reflection with a JSON
        // string.
        Object bridge = shadowOf((WebView) nested.glue.webView).getJavascriptInterface("__mostar");
        // The array is a call id (901), the command, its argument list with one banner whose
        // ShowcaseImageURL is null, and an empty list.
        bridge.getClass().getMethod("exec", String.class).invoke(bridge, "[901,\"loadBanners\",[{\"ShowcaseImage\":\"" + server.url()
                + "/images/sofa.png\",\"ShowcaseImageURL\":null}],[]]");
        host.step();
        // The one banner is kept in _photos even though its link is null.
        assertEquals(1, nested._photos.size());
    }
}
