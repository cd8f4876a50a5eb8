/*
 * Checks the prompt shown when the server reports a newer native version. A soft update offers OK,
 * which continues to the main screen, and the back key continues once per press. A forced update
 * offers only the store button. On return to the app, a soft update does not ask again at once,
 * but a forced one does. `@Before` sets the server to version 83 and not mandatory, and each test
 * raises the version or sets mandatory before or after launch. `waitForDialog` steps the `Host`
 * until `ShadowAlertDialog` holds a dialog.
 */
package com.dratelix.ikea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dratelix.ikea.activity.RootActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import host.Host;
import host.ServedClassTest;

@RunWith(RobolectricTestRunner.class)
public class UpdatePromptTest extends ServedClassTest {
    private final Host host = new Host();

    @Before
    public void currentBuild() {
        // Version 83 brings no prompt in these tests; they raise it to 84 for a soft update, or
        // set 90 with mandatory for a forced one.
        server.setNativeVersion(83);
        server.setMandatory(false);
    }

    // J2
    @Test
    public void aSoftUpdateAsksAndOkGoesOnToTheMainScreen() throws Exception {
        server.setNativeVersion(84);
        host.launchApp();
        AlertDialog dialog = waitForDialog();
        assertEquals(string(R.string.new_version_soft), message(dialog));
        // The OK of the soft prompt is the negative button; clicking it must lead to
        // `RootActivity` within 20 seconds.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(host.runUntil("RootActivity", 20000) instanceof RootActivity);
    }

    @Test
    public void aKeyOnTheSoftUpdateGoesOnToThePackageStepOncePerPress() throws Exception {
        server.setNativeVersion(84);
        host.launchApp();
        AlertDialog dialog = waitForDialog();
        // Counts package checks before the key. A down and an up of back make one press, which
        // must bring exactly one more check, not one per key event.
        int checks = server.getPackageChecks();
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(host.runUntil("RootActivity", 20000) instanceof RootActivity);
        assertEquals(checks + 1, server.getPackageChecks());
    }

    @Test
    public void aForcedUpdateOffersOnlyTheStoreButtonWhichOpensStoreUrl() throws Exception {
        server.setNativeVersion(90);
        server.setMandatory(true);
        server.setStoreUrl("market://details?id=forced.update");
        host.launchApp();
        AlertDialog dialog = waitForDialog();
        assertEquals(string(R.string.new_version_force), message(dialog));
        Button ok = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        // A forced prompt either has no negative button or does not show it.
        assertTrue(ok == null || ok.getVisibility() != View.VISIBLE);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles the main looper so the work posted by the click runs before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=forced.update", store.getDataString());
        // After the store opens, the activity that showed the prompt must be finishing.
        assertTrue(host.activity.isFinishing());
    }

    @Test
    public void onReturnASoftUpdateWaitsHalfAnHourButAForcedOneAsksAtOnce() throws Exception {
        host.launchApp();
        Activity root = host.runUntil("RootActivity", 20000);
        server.setNativeVersion(84);
        // Right after launch, a soft update found on return shows no dialog, because the half-hour
        // wait named in the test has not passed.
        returnToApp(root);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        server.setMandatory(true);
        // With mandatory set, the same return asks at once despite the recent check.
        returnToApp(root);
        assertEquals(string(R.string.new_version_force), message(waitForDialog()));
    }

    /**
     * Pauses and resumes the root activity as leaving and coming back would, then steps the host
     * 40 times so any check and dialog it starts can run.
     */
    private void returnToApp(Activity root) throws Exception {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(root);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(root);
        for (int i = 0; i < 40; i++) host.step();
    }

    private AlertDialog waitForDialog() throws Exception {
        // Uses a 20 second wall-clock limit, shorter than the package tests' 30 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (ShadowAlertDialog.getLatestAlertDialog() == null && System.currentTimeMillis() < end) host.step();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
