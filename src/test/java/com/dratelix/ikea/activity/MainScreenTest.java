package com.dratelix.ikea.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import host.Host;
import host.Page;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private StubServer server;
    private final Host host = new Host();

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        server.useForApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void mainScreenShowsStartPageMenuAndToasts() throws Exception {
        host.launchApp();
        Activity root = host.runUntil("RootActivity", 20000);
        assertTrue(root instanceof RootActivity);
        Page home = Page.find(root, "/home");
        Page.find(root, "menu.htm");
        java.util.Map<String, Object> event = new java.util.HashMap<>();
        event.put("t", "ui.toast");
        event.put("d", java.util.Collections.singletonMap("m", "Hello"));
        home.exec(host, "mostar.notification", event);
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
    }
}
