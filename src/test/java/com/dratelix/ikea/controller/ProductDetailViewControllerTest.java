/*
 * Drives the product detail controller through update calls from its page. A public helper, also
 * used by the gallery test, pushes a product route from home and sends a product with two of its
 * three image names set. The test checks the photo slider, the sticky header, the loading of
 * pictures, the header sliding in on scroll, and the add button. It also checks the gallery
 * intent's extras, the header after a pushed page closes, and how later updates rebind the photos
 * and header.
 */
package com.dratelix.ikea.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratelix.ikea.activity.GalleryActivity;
import com.dratelix.ikea.activity.RootActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import app.common.ThemeColors;
import host.Host;
import host.Page;
import host.ServedTest;
import host.Views;

@RunWith(RobolectricTestRunner.class)
public class ProductDetailViewControllerTest extends ServedTest {
    private final Host host = new Host();

    /** Opens /product/<code> as a page does and has the page send `update` with a product made for the run. */
    public static ProductDetailViewController productPage(Host host) throws Exception {
        // Only waits for RootActivity, so callers must already have launched the app.
        RootActivity root = (RootActivity) host.runUntil("RootActivity", 20000);
        Views.push(host, Page.find(root, "/home"), "/product/10000001");
        Page page = Page.find(root, "product.htm?id=10000001");
        Views.ready(host, page);
        HashMap<String, Object> product = new HashMap<>();
        product.put("SprCode", "10000001");
        product.put("Family", "LINNEA");
        product.put("Function", "Chair");
        product.put("LastPrice", 1299.9);
        product.put("Stock", 40);
        product.put("Image1", "10000001.png");
        // An empty image name is skipped, so this product yields two photos: Image1 and Image3.
        product.put("Image2", "");
        product.put("Image3", "10000001-side.png");
        page.exec(host, "update", product);
        // After the update, the controller on top is the product controller that the pushed route
        // created.
        return (ProductDetailViewController) root.getMainController().getTopController();
    }

    // J36
    @Test
    public void updateFillsPhotosAndStickyHeaderAddAndPhotoOpenGallery() throws Exception {
        host.launchApp();
        ProductDetailViewController detail = productPage(host);
        RootActivity root = (RootActivity) host.activity;
        Page page = Page.find(root, "product.htm");
        List<ImageView> photos = Views.find(detail.imageSlider, ImageView.class);
        assertEquals(2, photos.size());
        boolean titled = false;
        for (TextView text : Views.find(detail._productHeader, TextView.class)) titled |= "LINNEA".equals(text.getText().toString());
        assertTrue(titled);
        // the photos and the header's picture load from the server of the setting
        ImageView picture = Views.find(detail._productHeader, ImageView.class).get(0);
        // Waits up to 10 seconds, stepping and advancing the looper by 250 ms each round, until
        // both the first photo and the header picture have drawables.
        for (long end = System.currentTimeMillis() + 10000; (photos.get(0).getDrawable() == null || picture.getDrawable() == null) && System.currentTimeMillis() < end; ) {
            host.step();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        assertTrue(photos.get(0).getDrawable() != null && picture.getDrawable() != null);

        // scrolled past the photos, the header slides in
        for (int y : new int[]{100, 300}) {
            ((View) detail.glue.webView).scrollTo(0, y);
            // Scrolls to 100, then to 300, with 400 ms of looper time after each, so the header
            // sees a scroll that passes the photos.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        }
        assertEquals(View.VISIBLE, detail._productHeader.getVisibility());
        // A top margin of 0 means the header has fully slid into place.
        assertEquals(0, ((RelativeLayout.LayoutParams) detail._productHeader.getLayoutParams()).topMargin);

        detail._productHeader.getAddButton().performClick();
        // The add button triggers "add" on the page with a null payload.
        assertEquals("mostar.trigger('add',null)", page.lastScript());

        // Tapping the second photo should open the gallery with SELECTED_INDEX 1.
        photos.get(1).performClick();
        Intent gallery = shadowOf(root).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // Each image name gives one URL under server url plus "/urunler/": 500_500 for the
        // low-quality list and 2000_2000 for the high-quality list, in image order.
        String photoUrls = server.url() + "/urunler/";
        assertEquals(Arrays.asList(photoUrls + "500_500/10000001.png", photoUrls + "500_500/10000001-side.png"),
                gallery.getStringArrayListExtra("LOW_QUALITY_IMAGES "));
        assertEquals(Arrays.asList(photoUrls + "2000_2000/10000001.png", photoUrls + "2000_2000/10000001-side.png"),
                gallery.getStringArrayListExtra("HIGH_QUALITY_IMAGES"));
        assertEquals(1, gallery.getIntExtra("SELECTED_INDEX", -1));
        assertEquals("LINNEA", gallery.getStringExtra("TITLE"));

        // back from a page closed without animation, the header shows at once
        Views.push(host, page, "/search");
        // The first button in the search header closes the search page, returning to the product
        // page without animation.
        Views.find(((SearchViewController) root.getMainController().getTopController()).searchHeaderView, Button.class).get(0).performClick();
        for (int i = 0; i < 5; i++) host.step();
        assertEquals(0, ((RelativeLayout.LayoutParams) detail._productHeader.getLayoutParams()).topMargin);
        // a photo given as null is skipped like an empty one
        Object bridge = shadowOf(page.webView).getJavascriptInterface("__mostar");
        // Sends the update through the raw bridge so Image1 can be a real JSON null.
        bridge.getClass().getMethod("exec", String.class).invoke(bridge,
                "[900,\"update\",{\"SprCode\":\"10000001\",\"Family\":\"LINNEA\",\"Image1\":null,\"Image2\":\"10000001-side.png\"},[]]");
        host.step();
        // Only Image2 is left, so one photo remains in the slider.
        assertEquals(1, Views.find(detail.imageSlider, ImageView.class).size());
        // each update rebinds the header: out of stock with an energy icon, then in stock with neither icon nor price
        HashMap<String, Object> product = new HashMap<>();
        product.put("SprCode", "10000001");
        product.put("LastPrice", 1299.9);
        product.put("Stock", 0);
        product.put("EnergyIcon", server.url() + "/urunler/190_190/10000001.png");
        page.exec(host, "update", product);
        // Two images: the header picture plus the energy icon.
        assertEquals(2, Views.find(detail._productHeader, ImageView.class).size());
        // Stock 0 disables the add button.
        assertFalse(detail._productHeader.getAddButton().isEnabled());

        // Without a price and an energy icon, the next update must remove the icon.
        product.remove("LastPrice");
        product.remove("EnergyIcon");
        product.put("Stock", 5);
        page.exec(host, "update", product);
        assertEquals(1, Views.find(detail._productHeader, ImageView.class).size());
        assertTrue(detail._productHeader.getAddButton().isEnabled());
        // The enabled add button's rounded background uses the theme accent color.
        assertEquals(ThemeColors.themeAccentColor(),
                ((GradientDrawable) detail._productHeader.getAddButton().getBackground()).getColor().getDefaultColor());
    }
}
