package app.datepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.dratelix.ikea.activity.RootActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.common.ProgressHudManager;
import host.Host;
import host.Page;
import host.ServedTest;

/** J16: the page's HUD requests are counted on its activity; the spinner stays until the last one is hidden. */
@RunWith(RobolectricTestRunner.class)
public class HudTest extends ServedTest {
    private final Host host = new Host();

    // J16
    @Test
    public void hudIsCountedPerActivity() throws Exception {
        RootActivity root = (RootActivity) host.launchAppWithStore(1);
        Page home = Page.find(root, "/home.htm");
        home.exec(host, "ui.showHud", null);
        Dialog hud = ShadowDialog.getLatestDialog();
        assertTrue(hud.isShowing());
        home.exec(host, "ui.showHud", null);
        assertSame(hud, ShadowDialog.getLatestDialog());
        assertEquals(2, root.extras.get("hud"));
        home.exec(host, "ui.hideHud", null);
        assertTrue(hud.isShowing());
        home.exec(host, "ui.hideHud", null);
        assertFalse(hud.isShowing());
        // a request finishing when no screen is attached any more hides nothing
        new ProgressHudManager().hideHud();
    }
}
