/*
 * Checks the URLs that the home page's WebViewClient serves by calling shouldInterceptRequest
 * directly from another thread, as the WebView would. Each fetch returns the status code and body
 * as one string. A missing or refused file shows as "200 " with an empty body, while an unknown
 * API path gives 404. Covered cases include package pages with localized placeholders, generated
 * config, fonts css and translations, API replies with jsonp and queries, and image.fs and fs
 * files.
 */
package app.api2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.dratelix.uikit.FontManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.FutureTask;

import app.common.LocalizedStrings;
import host.Host;
import host.Page;
import host.ServedTest;

@RunWith(RobolectricTestRunner.class)
public class PageServingTest extends ServedTest {
    private final Host host = new Host();
    /**
     * WebView of the home page; its client answers every fetch.
     */
    private WebView page;

    @Before
    public void start() throws Exception {
        host.launchApp();
        Activity root = host.runUntil("RootActivity", 20000);
        page = Page.find(root, "/home").webView;
    }

    /** Asks the page's WebViewClient for a URL from a loader thread, as the WebView does: "status body". */
    private String fetch(final String url) throws Exception {
        // A minimal GET request with no headers, not for the main frame; only the URL differs
        // between fetches.
        final WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        // The lookup runs on its own thread while the test thread keeps stepping the host until
        // the lookup is done, so a lookup that waits on main-loop work can still finish.
        FutureTask<String> task = new FutureTask<>(() -> {
            WebResourceResponse response = shadowOf(page).getWebViewClient().shouldInterceptRequest(page, request);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = response.getData();
            // Reads the body byte by byte; a null stream counts as an empty body, which gives "200
            // " for a missing file.
            for (int b = in == null ? -1 : in.read(); b >= 0; b = in.read()) out.write(b);
            // The body is decoded only after every byte is collected, so multi-byte UTF-8
            // characters are never split.
            return response.getStatusCode() + " " + out.toString("UTF-8");
        });
        new Thread(task).start();
        while (!task.isDone()) host.step();
        // Any exception the lookup threw is rethrown here, wrapped in ExecutionException.
        return task.get();
    }

    // J10
    @Test
    public void packageResourceImageAndFsUrlsAreServed() throws Exception {
        String home = fetch("mostar://package.fs/main/home.htm");
        assertTrue(home, home.startsWith("200 <!DOCTYPE html>") && home.contains(LocalizedStrings.localize("{@ title.home @}")));
        // Every placeholder in the page must have been replaced, not just the title's.
        assertFalse(home, home.contains("{@"));
        String config = fetch("mostar://resource.fs/config.js");
        assertTrue(config, config.contains("ikea.config = {") && config.contains("\"storeCode\""));
        // The API path after the method is URL-encoded; shopping%2Fcart stands for shopping/cart.
        String cart = fetch("mostar://resource.fs/api/GET/shopping%2Fcart");
        assertTrue(cart, cart.startsWith("200 ") && cart.contains("ShoppingCartItems"));
        // rules: fonts css, translations, cached catalog with jsonp, API errors and queries, image.fs and fs files, missing files
        String css = fetch("mostar://package.fs/device-fonts.css");
        assertTrue(css, css.contains("font-family: 'Verdana'; src:url('assets/font/Verdana-Bold.woff') format('woff'); font-weight: bold"));
        // A face registered under a name is then found by that name with the family it was given.
        assertTrue(FontManager.getInstance().registerFont("Plain-Bold", "Plain", Typeface.DEFAULT_BOLD));
        assertEquals("Plain", FontManager.getInstance().fontByName("Plain-Bold").getFamily());
        assertTrue(fetch("mostar://resource.fs/lang-resources.js").contains("window.langResources = {"));
        String catalog = fetch("mostar://resource.fs/api/Catalog?jsonp=cb");
        // The cached catalog comes wrapped for the callback named in jsonp and must not be an
        // empty cb=null.
        assertTrue(catalog, catalog.startsWith("200 cb=") && !catalog.equals("200 cb=null"));
        assertTrue(fetch("mostar://resource.fs/api/GET/nothing").startsWith("404 "));
        String search = fetch("mostar://resource.fs/api/GET/search%2Fproducts?Keyword=tova");
        // The Keyword query filters the results: TOVA matches and LINNEA does not.
        assertTrue(search, search.contains("TOVA") && !search.contains("LINNEA"));
        // A file in the app's external pictures folder, requested by appending its absolute path
        // to image.fs.
        File image = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "photo.png");
        Files.write(image.toPath(), "PNG!".getBytes(StandardCharsets.UTF_8));
        assertEquals("200 PNG!", fetch("mostar://image.fs" + image.getAbsolutePath()));
        // A missing file in a served folder still answers 200, with an empty body.
        assertEquals("200 ", fetch("mostar://image.fs" + image.getAbsolutePath() + ".gone"));
        // image.fs serves the picture and cache folders only, not the app's other files
        File other = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
        Files.write(other.toPath(), "PNG!".getBytes(StandardCharsets.UTF_8));
        // Same bytes and same name; only the folder differs, and the body comes back empty.
        assertEquals("200 ", fetch("mostar://image.fs" + other.getAbsolutePath()));
        // The body served from the fs host must start as JSON object text.
        assertTrue(fetch("mostar://fs/www/android-device/rollo.json").startsWith("200 {"));
        // A missing package page also answers 200 with an empty body, not 404.
        assertEquals("200 ", fetch("mostar://package.fs/main/gone.htm"));
    }
}
