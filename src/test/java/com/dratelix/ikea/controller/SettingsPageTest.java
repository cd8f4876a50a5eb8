/*
 * Opens the settings page with ui.pushPage and talks to it through request. Each answer starts
 * with "1:" for success or "0:" for failure, followed by a JSON payload. A save is checked in the
 * stub server's stored preferences, then checked again after the server is stopped.
 */
package com.dratelix.ikea.controller;

import static com.dratelix.ikea.controller.StoreApiTest.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import host.Host;
import host.Page;
import host.ServedClassTest;

/** J24: the settings page (DemoViewController) saves the push preferences to the platform API and reads them back. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPageTest extends ServedClassTest {
    private final Host host = new Host();

    // J24
    @Test
    public void settingsPageSavesAndReadsThePushPreferences() throws Exception {
        Page home = StoreApiTest.home(host);
        home.exec(host, "ui.pushPage", map("u", "/demo", "t", "Settings"));
        home.syncWhenAsked(host, 5000);
        Page settings = Page.await(host, "demo.htm", 10000);
        assertEquals("1:true", settings.request("notification.canReceieve", null));

        assertEquals("1:null", settings.request("notification.settings", map("g", false, "p", true)));
        Map<String, Object> saved = server.getPreferences().values().iterator().next();
        // The page keys map to stored fields: g to enableGeneralNotification and p to
        // enablePersonelNotification.
        assertEquals("false true", saved.get("enableGeneralNotification") + " " + saved.get("enablePersonelNotification"));
        // A null argument reads the settings back; substring(2) drops the "1:" prefix before Gson
        // parses the JSON.
        assertEquals(map("g", false, "p", true), new com.google.gson.Gson().fromJson(settings.request("notification.settings", null).substring(2), Map.class));

        // a save the platform does not take is answered 0 and leaves the stored values
        server.stop();
        assertEquals("0:null", settings.request("notification.settings", map("g", true, "p", false)));
        assertEquals(map("g", false, "p", true), new com.google.gson.Gson().fromJson(settings.request("notification.settings", null).substring(2), Map.class));
        // The stopped server still holds exactly one stored entry.
        assertTrue(server.getPreferences().size() == 1);
    }
}
