/*
 * Checks the order in which presses of the back key unwind the root screen: first the tutorial
 * page, then the user screen in the overlay, then a pushed page, and finally the task moves to the
 * back. The test builds that state through script calls on the start page, pushing "/home" and
 * sending an "auth.init" notification for "/login".
 */
package com.dratelix.ikea.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.page.UserScreen;
import host.Host;
import host.Page;
import host.ServedTest;

@RunWith(RobolectricTestRunner.class)
public class BackKeyTest extends ServedTest {
    private final Host host = new Host();

    /**
     * One press is a key down followed by a key up; the five host steps after it let the handling
     * settle before the next assertion.
     */
    private void back(Activity activity) throws Exception {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        for (int i = 0; i < 5; i++) host.step();
    }

    // J5
    @Test
    public void backClosesTutorialThenOverlayThenPopsThenLeaves() throws Exception {
        host.launchApp();
        RootActivity root = (RootActivity) host.runUntil("RootActivity", 20000);
        Page start = Page.find(root, "/home-online.htm");
        // Pushing "/home" leaves two controllers on the main stack, which the third press pops
        // back to one.
        start.exec(host, "ui.pushPage", Collections.singletonMap("u", "/home"));
        start.sync(host);
        Map<String, Object> login = new HashMap<>();
        login.put("t", "auth.init");
        login.put("d", Collections.singletonMap("u", "/login"));
        // The "auth.init" notification with "/login" brings the user screen into the overlay with
        // a tutorial page over it, as the next two assertions check.
        start.exec(host, "mostar.notification", login);
        assertTrue(Page.urls(root).toString(), Page.urls(root).toString().contains("tutorial.htm"));
        assertTrue(root.getOverlayController().presentingViewController() instanceof UserScreen);
        back(root);
        assertFalse(Page.urls(root).toString().contains("tutorial.htm"));
        assertTrue(root.getOverlayController().presentingViewController() instanceof UserScreen);
        back(root);
        assertEquals(null, root.getOverlayController().presentingViewController());
        assertEquals(2, root.getMainController().getControllers().size());
        // At one controller the press does nothing visible. Only the fourth press, with a single
        // controller left, moves the task to the back instead of popping.
        back(root);
        assertEquals(1, root.getMainController().getControllers().size());
        assertFalse(shadowOf(root).isTaskMovedToBack());
        back(root);
        assertTrue(shadowOf(root).isTaskMovedToBack());
    }
}
