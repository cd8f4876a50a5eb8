/*
 * Follows the home tutorial through showing, dismissing, completing and being turned off. The
 * number of open tutorials is counted from the loaded page URLs. TutorialSettings flags are read
 * after each step. Dismissing closes the tutorial without setting the "home" flag, while
 * completing sets it and stops later /home pushes from showing it. The demo page's
 * tutorial.settings call then switches tutorials off.
 */
package com.dratelix.ikea.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dratelix.ikea.activity.RootActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.api2.TutorialSettings;
import host.Host;
import host.Page;
import host.ServedTest;
import host.Views;

/** J23: a route's tutorial shows once per key until completed; the settings page turns tutorials off. */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest extends ServedTest {
    private final Host host = new Host();

    /**
     * Counts the loaded pages whose URL contains tutorial.htm, that is, the tutorials open right
     * now.
     */
    private static long tutorials(RootActivity root) {
        return Page.urls(root).stream().filter(url -> url.contains("tutorial.htm")).count();
    }

    // J23
    @Test
    public void tutorialShowsOncePerKeyUntilCompletedAndCanBeTurnedOff() throws Exception {
        host.launchApp();
        RootActivity root = (RootActivity) host.runUntil("RootActivity", 20000);
        Views.push(host, Page.find(root, "/home-online.htm"), "/home");
        Page tutorial = Page.await(host, "tutorial.htm", 5000);
        // The tutorial page's init reply names the route's key, "home".
        assertTrue(tutorial.request("mostar.init", null).contains("\"tutorialKey\":\"home\""));
        Page home = Page.find(root, "/home.htm");
        // Asking for the tutorial while one is already open leaves the count at 1.
        home.exec(host, "showTutorial", null);
        assertEquals(1, tutorials(root));
        // Dismissing closes the tutorial but leaves the "home" flag unset, so the next /home push
        // shows it again.
        tutorial.exec(host, "tutorialDismissed", null);
        assertEquals(0, tutorials(root));
        assertFalse(TutorialSettings.getInstance().isFlagSet("home"));

        Views.push(host, home, "/home");
        Page.await(host, "tutorial.htm", 5000).exec(host, "tutorialCompleted", "home");
        assertEquals(0, tutorials(root));
        assertTrue(TutorialSettings.getInstance().isFlagSet("home"));
        // the page shown is the top one
        Views.push(host, Page.find(root, "/home.htm"), "/home");
        assertEquals(0, tutorials(root));

        Views.push(host, Page.find(root, "/home.htm"), "/demo");
        Page settings = Page.await(host, "demo.htm", 10000);
        // The reply "1:false" is status 1 with the value false that was passed in, and it turns
        // tutorials off.
        assertEquals("1:false", settings.request("tutorial.settings", false));
        assertFalse(TutorialSettings.getInstance().isTutorialActive());
    }
}
