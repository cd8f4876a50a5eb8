/*
 * Checks the root screen after launch. The home and menu pages load, the overlay container sits
 * above the slide menu, the status bar is white, and a page notification shows a toast. The test
 * then relaunches RootActivity with different session settings and launch URLs to check which
 * start page is chosen. These launches share SessionSettings and the application's update flag, so
 * their order decides each expected page.
 */
package com.dratelix.ikea.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import app.api2.SessionSettings;
import com.dratelix.ikea.IkeaApplication;
import host.Host;
import host.Page;
import host.ServedTest;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends ServedTest {
    private final Host host = new Host();

    // J4
    @Test
    public void mainScreenShowsStartPageMenuAndToasts() throws Exception {
        host.launchApp();
        // Waits up to 20 seconds for the splash flow to hand over to RootActivity.
        Activity root = host.runUntil("RootActivity", 20000);
        assertTrue(root instanceof RootActivity);
        // the server's session starts on the online store (-1)
        Page home = Page.find(root, "/home-online.htm");
        Page.find(root, "menu.htm");
        RootActivity main = (RootActivity) root;
        ViewGroup frame = (ViewGroup) main.getSlideMenu().getParent();
        // The overlay container must be the last child of the slide menu's parent frame, so it
        // draws above everything else there.
        assertEquals(main.getOverlayController().container(), frame.getChildAt(frame.getChildCount() - 1));
        assertEquals(Color.WHITE, root.getWindow().getStatusBarColor());
        java.util.Map<String, Object> event = new java.util.HashMap<>();
        event.put("t", "ui.toast");
        event.put("d", java.util.Collections.singletonMap("m", "Hello"));
        // A ui.toast event sent through mostar.notification ends up as an Android toast showing
        // its "m" text.
        home.exec(host, "mostar.notification", event);
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
        // rules: a physical store starts on /home, the launch "u" goes before it, the 503 flag before that, no store first
        HashMap<String, Object> physical = new HashMap<>();
        // A store map with Id 1 is what this test uses for a physical store.
        physical.put("Id", 1);
        SessionSettings.getInstance().setStore(physical);
        assertTrue(Page.urls(startRoot(null)).toString().contains("/home.htm"));
        assertTrue(Page.urls(startRoot("/product/7")).toString().contains("product.htm?id=7"));
        // Once the flag is set, the error page wins even though the launch URL "/product/7" is
        // still passed.
        IkeaApplication.getInstance().isUpdateChecked = true;
        assertTrue(Page.urls(startRoot("/product/7")).toString().contains("error-page.htm"));
        // With no store, the landing page is chosen even though the update flag is still set.
        SessionSettings.getInstance().setStore(null);
        assertTrue(Page.urls(startRoot(null)).toString().contains("landing.htm"));
    }

    /**
     * Launches a fresh RootActivity with a "params" map that holds "u" only when a launch URL is
     * given. It then steps ten times so the start page is loaded before its URL is read.
     */
    private Activity startRoot(String launchUrl) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RootActivity.class);
        HashMap<String, Object> params = new HashMap<>();
        if (launchUrl != null) params.put("u", launchUrl);
        intent.putExtra("params", params);
        Activity root = host.launch(intent);
        for (int i = 0; i < 10; i++) host.step();
        return root;
    }
}
