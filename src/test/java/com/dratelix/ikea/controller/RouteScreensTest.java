/*
 * Pushes two routes from the home page and checks how each screen opens. The error page opens as a
 * plain screen that hides the navigation bar and the store and cart buttons. The help page opens
 * as an external web screen that loads its full URL. A storeapp link followed in that external
 * view is taken over by its WebViewClient. After the plain page is synced and the host is stepped,
 * that link leaves the product detail screen on top.
 */
package com.dratelix.ikea.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.dratelix.ikea.activity.RootActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import app.page.ReturnToRootController;
import host.Host;
import host.Page;
import host.ServedTest;
import host.Views;

@RunWith(RobolectricTestRunner.class)
public class RouteScreensTest extends ServedTest {
    private final Host host = new Host();

    /** Lets the plain web view follow a link as its WebViewClient decides. */
    static boolean follow(WebView webView, final String url) {
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, new WebResourceRequest() {
            public android.net.Uri getUrl() { return android.net.Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        });
    }

    // J29
    @Test
    public void plainAndExternalScreensOpenWithTheirRules() throws Exception {
        RootActivity root = (RootActivity) host.launchAppWithStore(1);
        ReturnToRootController main = root.getMainController();
        Views.push(host, Page.find(root, "/home"), "/error-page");
        // The cast fails if /error-page did not open a PlainViewController.
        PlainViewController plain = (PlainViewController) main.getTopController();
        assertTrue(plain.isNavigationBarHidden());
        assertEquals(View.GONE, main.storeButton.getVisibility());
        assertEquals(View.GONE, main.cartBadgeButton.getVisibility());

        Views.push(host, Page.find(root, "error-page.htm"), "/help");
        ExternalViewController external = (ExternalViewController) main.getTopController();
        assertEquals("https://www.example.com/help", shadowOf(external.webView).getLastLoadedUrl());
        // a POST route whose URL has no query posts an empty body
        external.initWebview("https://www.example.com/help", "POST", null);
        assertTrue(follow(external.webView, "storeapp://product/10000001"));
        host.step();
        // Wraps the plain screen's web view in a Page and syncs it. The ten steps after that give
        // the product screen time to become the top controller.
        new Page((WebView) plain.glue.webView).sync(host);
        for (int i = 0; i < 10; i++) host.step();
        assertTrue(main.getTopController() instanceof ProductDetailViewController);
    }
}
