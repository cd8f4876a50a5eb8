/*
 * Drives the whole app through `Host` against the test server to check package updates. Each test
 * tells the server which package directory and version to offer, then launches the app or pauses
 * and resumes it. It then waits for `RootActivity` or for an alert. `packageMarked` copies the
 * bundled assets to a temporary folder and appends a marker to the home page, so `served` can show
 * which package's page the WebView client returns. After each test, `freshInstall` puts the device
 * and server back to the bundled 2.9.6 package.
 */
package com.dratelix.ikea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dratelix.ikea.activity.RootActivity;
import com.dratelix.uikit.FontRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Collections;
import java.util.Map;
import java.util.stream.Stream;

import api.client.ApiClient;
import api.client.PreferenceStore;
import app.router.RolloPackage;
import host.Host;
import host.Page;
import host.ServedClassTest;

@RunWith(RobolectricTestRunner.class)
public class PackageUpdateTest extends ServedClassTest {
    /**
     * The tests launch the app, step it and wait for activities through this object.
     */
    private final Host host = new Host();

    /**
     * The server side is reset as well as the device side, because tests point the server at
     * temporary folders and newer versions that would otherwise be offered to the next test.
     */
    @After
    public void freshInstall() {
        // The next test starts as a new install would: the bundled package, no fonts registered.
        FontRegistry.getInstance().getFonts().clear();
        // Matches the version the server is reset to below, so the next launch finds the same
        // version on both sides unless that test changes it.
        PreferenceStore.getInstance().setValue("RolloPackageVersion", "2.9.6");
        PreferenceStore.getInstance().setValue("RolloPackageIsBundle", true);
        server.setPackageDir(new File("src/main/assets/www"));
        server.setPackageVersion("2.9.6");
    }

    // J3
    @Test
    public void aNewerPackageIsDownloadedUnzippedAndItsPagesServedFromTheFilesFolder() throws Exception {
        File pack = packageMarked("<!-- package 3.0.1 -->");
        // with a route to a native controller alone, which has no url
        Path rollo = pack.toPath().resolve("android-device/rollo.json");
        // Adds the route as the first entry by plain text replacement, so the file must contain
        // "\"routes\": {" with exactly that spacing, and the trailing comma needs an existing
        // route after it; if there is no match, nothing changes and the `resolveRoute` assertion
        // fails.
        Files.write(rollo, new String(Files.readAllBytes(rollo), StandardCharsets.UTF_8)
                .replace("\"routes\": {", "\"routes\": { \"/native\": { \"controller\": \"PlainViewController\" },").getBytes(StandardCharsets.UTF_8));
        server.setPackageDir(pack);
        server.setPackageVersion("3.0.1");
        // Reaching `RootActivity` within 30 seconds is taken as the download and unzip having
        // finished before the checks below.
        host.launchApp();
        Activity root = host.runUntil("RootActivity", 30000);
        assertTrue(root instanceof RootActivity);
        assertEquals("PlainViewController", RolloPackage.getInstance().resolveRoute("/native").entry.controller);
        // The unzipped package keeps its android-device/main layout under Rollo/external-www in
        // the files folder.
        assertTrue(new File(root.getFilesDir(), "Rollo/external-www/android-device/main/home.htm").exists());
        assertFalse(ApiClient.getInstance().isBundled());
        assertEquals("3.0.1", PreferenceStore.getInstance().getValue("RolloPackageVersion", null));
        // The page's WebView requests this URL, and a response carrying the "3.0.1" marker shows
        // it came from the downloaded package rather than the bundled assets.
        assertTrue(served(Page.find(root, "/home"), "mostar://package.fs/main/home.htm").contains("<!-- package 3.0.1 -->"));
    }

    @Test
    public void aPackageThatCannotBeUnzippedShowsTheUpdateError() throws Exception {
        // An empty folder gives the offered 3.0.2 package no content, and the app must answer with
        // the `update_error` string.
        server.setPackageDir(Files.createTempDirectory("empty").toFile());
        server.setPackageVersion("3.0.2");
        host.launchApp();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.update_error), message(waitForDialog()));
    }

    @Test
    public void aFailedDownloadKeepsTheDownloadedPackageServed() throws Exception {
        // The first launch installs 3.0.4 with its own marker, so the check at the end can tell
        // that package apart from the bundle.
        server.setPackageDir(packageMarked("<!-- package 3.0.4 -->"));
        server.setPackageVersion("3.0.4");
        host.launchApp();
        Activity root = host.runUntil("RootActivity", 30000);
        // The server now offers 3.0.5 from an empty folder; pausing and resuming the root
        // activity, as leaving and returning to the app would, starts the next check.
        server.setPackageDir(Files.createTempDirectory("empty").toFile());
        server.setPackageVersion("3.0.5");
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(root);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(root);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.update_error), message(waitForDialog()));
        // After the error, the page still serves the 3.0.4 marker, so the failed update neither
        // replaced nor removed the installed package.
        assertTrue(served(Page.find(root, "/home"), "mostar://package.fs/main/home.htm").contains("<!-- package 3.0.4 -->"));
    }

    @Test
    public void aPackageDownloadedOnReturnToTheMainScreenTellsOfTheNewPackage() throws Exception {
        // Launches on the bundled 2.9.6 that `freshInstall` leaves. The offered version is raised
        // to 3.0.3 only once the root screen is up, so the check comes from the pause and resume
        // and must end in the `new_package` message.
        host.launchApp();
        Activity root = host.runUntil("RootActivity", 20000);
        server.setPackageVersion("3.0.3");
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(root);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(root);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.new_package), message(waitForDialog()));
    }

    private static File packageMarked(String marker) throws Exception {
        // Walks the assets tree and copies it into a new temporary folder, then appends the marker
        // to home.htm.
        Path from = Paths.get("src/main/assets/www"), to = Files.createTempDirectory("www");
        // Try-with-resources closes the stream, because `Files.walk` keeps directory handles open
        // until it is closed.
        try (Stream<Path> files = Files.walk(from)) {
            // Casting the method reference to Iterable allows a for-each loop whose body can throw
            // the checked IOException from `Files.copy`, which a `forEach` lambda could not.
            // `Files.walk` visits each directory before its contents, so directories exist before
            // their files are copied.
            for (Path p : (Iterable<Path>) files::iterator) {
                if (Files.isDirectory(p)) Files.createDirectories(to.resolve(from.relativize(p).toString()));
                else Files.copy(p, to.resolve(from.relativize(p).toString()));
            }
        }
        // APPEND keeps the copied page whole and adds the marker after its end.
        Files.write(to.resolve("android-device/main/home.htm"), marker.getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        return to.toFile();
    }

    /** Asks the page's WebViewClient for a URL, as the WebView does when it loads it. */
    private static String served(Page page, final String url) throws Exception {
        // A minimal GET request for the main frame with no headers; only the URL varies between
        // calls.
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        // Calls `shouldInterceptRequest` directly on the client that the Robolectric shadow
        // recorded. A null response, meaning the URL was not handled, fails at `getData`.
        WebResourceResponse response = shadowOf(page.webView).getWebViewClient().shouldInterceptRequest(page.webView, request);
        return new String(response.getData().readAllBytes(), StandardCharsets.UTF_8);
    }

    private AlertDialog waitForDialog() throws Exception {
        // The limit is 30 seconds of wall-clock time, not looper time, and the host is stepped on
        // each pass until an alert appears.
        long end = System.currentTimeMillis() + 30000;
        while (ShadowAlertDialog.getLatestAlertDialog() == null && System.currentTimeMillis() < end) host.step();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog dialog) {
        // Reads the text of the dialog's standard message view.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
