/*
 * Checks the shared chrome of a base page with store 1: an image title, a left item that opens the
 * slide menu, the store button's title and a visible cart badge. It then sends a product to the
 * home page's info card and taps the card. The product detail controller must come on top, and
 * ui.back from its page must restore the same home controller instance.
 */
package com.dratelix.ikea.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.dratelix.ikea.activity.RootActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import app.page.ReturnToRootController;
import host.Host;
import host.Page;
import host.ServedTest;

@RunWith(RobolectricTestRunner.class)
public class BaseOperationControllerTest extends ServedTest {
    private final Host host = new Host();

    // J26
    @Test
    public void basePageHasBarMenuHeaderCardAndBack() throws Exception {
        RootActivity root = (RootActivity) host.launchAppWithStore(1);
        ReturnToRootController main = root.getMainController();
        BaseOperationController home = (BaseOperationController) main.getTopController();
        assertTrue(main.navigationBar().getTitleView() instanceof ImageView);
        main.navigationItem().getLeftItems().iterator().next().performClick();
        host.step();
        assertTrue(root.getSlideMenu().isOpen());
        // Closing without animation keeps the menu from covering the views used next.
        root.getSlideMenu().close(false);
        assertEquals("Harbour", main.storeButton.getTitleView().getText().toString());
        assertEquals(View.VISIBLE, main.cartBadgeButton.getVisibility());

        HashMap<String, Object> product = new HashMap<>();
        product.put("SprCode", "10000001");
        product.put("Family", "LINNEA");
        product.put("LastPrice", 1299.9);
        Page.find(root, "/home").exec(host, "productInfo", product);
        long t = SystemClock.uptimeMillis();
        // A single ACTION_UP at (5, 5), with no preceding down, is enough to open the product, as
        // the next assertions check.
        home.productInfoView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        Page.find(root, "/home").sync(host);
        assertTrue(main.getTopController() instanceof ProductDetailViewController);
        Page.find(root, "product.htm").exec(host, "ui.back", null);
        // The same home controller object must be on top again, not a rebuilt one.
        assertEquals(home, main.getTopController());
    }
}
