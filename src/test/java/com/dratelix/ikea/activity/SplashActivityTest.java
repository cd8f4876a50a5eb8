/*
 * Covers splash start-up against the class-wide stub server. A first launch requests location
 * permission, obtains tokens and a store, and opens RootActivity with the launch extras. A later
 * launch during maintenance opens the error page instead. Three network failures each end in an
 * alert on the splash screen. Some failure tests point the app at another server, so the @After
 * hook turns maintenance off and makes the shared server the app's server again.
 */
package com.dratelix.ikea.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.dratelix.ikea.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;

import api.client.PreferenceStore;
import app.api2.AuthSession;
import app.api2.SessionSettings;

import host.Host;
import host.Page;
import host.ServedClassTest;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends ServedClassTest {
    private final Host host = new Host();

    @After
    public void backToTheServer() {
        // The server is shared by the whole class, so maintenance would otherwise stay on for the
        // tests that follow.
        server.setMaintenance(false);
        server.useForApp();
    }

    // J1
    @Test
    public void startUpAuthorizesChecksAuthenticatesAndOpensRootWithTheExtras() throws Exception {
        // Sets a fixed device id in secure settings before the first launch.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e1c0a7d3b2f4e61");
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // This extra must pass through splash and arrive unchanged on RootActivity.
        launch.putExtra("campaign", "spring");
        Activity splash = host.launch(launch);
        assertTrue(splash instanceof SplashActivity);
        assertTrue(Arrays.asList(shadowOf(splash).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));

        Activity root = host.runUntil("RootActivity", 20000);
        assertTrue(root instanceof RootActivity);
        assertEquals("spring", root.getIntent().getStringExtra("campaign"));
        // Both the stored preference token and the in-memory session token must be set once the
        // flow ends.
        assertNotNull(PreferenceStore.getInstance().getValue("RolloAccessToken", null));
        assertNotNull(AuthSession.getInstance().getAccessToken());
        assertNotNull(SessionSettings.getInstance().getStore());
        Page.find(root, "/home");
    }

    @Test
    public void aLaterStartThatMeetsA503OpensTheErrorPage() throws Exception {
        // The first launch completes normally, so the second launch is a later start.
        host.launchApp();
        host.runUntil("RootActivity", 20000);
        server.setMaintenance(true);
        host.launchApp();
        Activity root = host.runUntil("RootActivity", 20000);
        assertTrue(root instanceof RootActivity);
        Page.find(root, "/error-page");
    }

    @Test
    public void aStoppedStoreServerShowsTheGeneralError() throws Exception {
        // Port 0 lets the system choose a free port; stopping the server after pointing the app at
        // it leaves nothing listening there.
        StubServer stopped = StubServer.start(0).useForApp();
        stopped.stop();
        assertEquals(string(R.string.error_message_general), errorShown());
    }

    @Test
    public void anUnknownHostShowsTheConnectionError() throws Exception {
        // Domains under .invalid never resolve, which produces an unknown-host failure.
        System.setProperty(StubServer.SETTING, "http://no-such-host.invalid");
        assertEquals(string(R.string.error_message_connection), errorShown());
    }

    @Test
    public void aServerThatNeverAnswersShowsTheTimeoutError() throws Exception {
        // The socket listens but is never read, so a connection waits in its backlog of 50 without
        // an answer until the app times out. Try-with-resources closes the socket after the check.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
            System.setProperty(StubServer.SETTING, "http://127.0.0.1:" + silent.getLocalPort());
            assertEquals(string(R.string.error_message_timeout), errorShown());
        }
    }

    /**
     * Launches the app and steps for up to 40 seconds until an alert exists. It then asserts the
     * app stayed on SplashActivity and returns the alert's message text.
     */
    private String errorShown() throws Exception {
        host.launchApp();
        long end = System.currentTimeMillis() + 40000;
        while (ShadowAlertDialog.getLatestAlertDialog() == null && System.currentTimeMillis() < end) host.step();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(host.activity instanceof SplashActivity);
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
