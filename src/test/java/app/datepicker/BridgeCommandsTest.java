/*
 * Runs page script commands against an app launched with store 1. An HTML5 date field opens a
 * native date picker and sends the chosen value back to the page. Bar button commands put buttons
 * in the navigation bar, and tapping them triggers page events. Each test starts its own app
 * through start, reads results from the page's last evaluated script, and finds bar buttons by
 * their text in the window's views.
 */
package app.datepicker;

import static app.datepicker.BridgeCoreTest.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.DatePicker;

import com.dratelix.ikea.activity.RootActivity;
import com.dratelix.uikit.NavigationBar;
import com.dratelix.rollo.ui.HybridPageController;
import com.dratelix.uikit.NavigationBarItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.TimeZone;

import host.Host;
import host.Page;
import host.ServedClassTest;
import host.Views;

/** J13, J14: the date picker and bar button commands a page script calls. */
@RunWith(RobolectricTestRunner.class)
public class BridgeCommandsTest extends ServedClassTest {
    private final Host host = new Host();
    private RootActivity root;

    /**
     * Runs after every test, so the next one starts with the server serving the app again.
     */
    @After
    public void backToTheServer() {
        server.useForApp();
    }

    private Page start() throws Exception {
        root = (RootActivity) host.launchAppWithStore(1);
        return Page.find(root, "/home.htm");
    }

    // J13
    @Test
    public void html5FieldOpensThePickerAndHandsTheValueBack() throws Exception {
        // UTC keeps the ISO value from shifting by a day, so 2001-02-03T00:00Z reads as 3
        // February.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Page home = start();
        // The pipe-separated argument starts with the field name, its type and the initial ISO
        // value.
        home.exec(host, "mostar.ui.html5Field", "birth|date|2001-02-03T00:00:00.000Z||||en", true);
        Dialog picker = ShadowDialog.getLatestDialog();
        DatePicker date = picker.findViewById(com.dratelix.mostar.R.id.pickerDate);
        // DatePicker months count from zero, so February shows as 1.
        assertEquals("2001 1 3", date.getYear() + " " + date.getMonth() + " " + date.getDayOfMonth());
        // Month 5 is June, which comes back as 2001-06-07 in the signal.
        date.updateDate(2001, 5, 7);
        picker.findViewById(com.dratelix.mostar.R.id.buttonPositive).performClick();
        // The value goes back as a signal followed by a blur trigger, both in one script.
        assertEquals("mostar.ui.html5Field.signal('birth','2001-06-07T00:00:00.000Z'),mostar.ui.html5Field.trigger('birth','blur');",
                home.lastScript());
        host.step();
        assertFalse(picker.isShowing());
        assertTrue(home.lastScript(), home.lastScript().startsWith("mostar.ui.html5Field.signal(")); // no cancel after OK

        // a field with step "any", then a rotation while its picker is shown
        home.exec(host, "mostar.ui.html5Field", "at|time||||any|en", true);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The picker is still shown when the activity is recreated; one step later the dialog must
        // be gone.
        root.recreate();
        host.step();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // J14
    @Test
    public void barButtonsShowAndTriggerTheirPageEvent() throws Exception {
        Page home = start();
        Views.ready(host, home);
        home.exec(host, "ui.rightBarButtons", map("buttons", Arrays.asList(map("t", "Edit"), map("i", 0xe90b))));
        home.exec(host, "ui.leftBarButton", map("t", "Back"));
        barButton("\ue90b").performClick();
        // The event carries the tapped button's position in the list, so the icon button sends
        // i:1.
        assertEquals("mostar.trigger('ui.rightBarButton',{\"i\":1})", home.lastScript());
        barButton("Back").performClick();
        // The one left button reports index 0.
        assertEquals("mostar.trigger('ui.leftBarButton',{\"i\":0})", home.lastScript());
        // rules: a cleared listener makes a tap do nothing, a cleared tint follows the bar's, items laid out after
        // clearViews show
        NavigationBarItem back = barButton("Back");
        back.setOnClickListener(null);
        // performClick returns false when there is no listener, so the tap did nothing.
        assertFalse(back.performClick());
        back.setTintColor("#FF0000");
        // Setting red and then clearing the tint shows that null returns the button to the bar's
        // tint rather than keeping red.
        back.setTintColor(null);
        NavigationBar bar = root.getMainController().navigationBar();
        assertEquals(bar.getTintColor(), back.getCurrentTextColor());
        // After clearViews, a new left button must still be laid out and shown.
        bar.clearViews();
        home.exec(host, "ui.leftBarButton", map("t", "Close"));
        assertTrue(barButton("Close").isShown());
        // a right button cleared and asked for again comes back
        HybridPageController page = root.getMainController().currentOperation();
        // Shown, cleared with null text, then asked for again; barButton throws if Save did not
        // come back.
        page.setRightBarTextOrIcon("Save", -1, null);
        page.setRightBarTextOrIcon(null, -1, null);
        page.setRightBarTextOrIcon("Save", -1, null);
        barButton("Save");
    }

    /**
     * Returns the first NavigationBarItem under the decor view whose text matches exactly; when
     * none matches, it throws AssertionError naming the text.
     */
    private NavigationBarItem barButton(String text) {
        for (NavigationBarItem item : Views.find(root.getWindow().getDecorView(), NavigationBarItem.class)) {
            if (text.contentEquals(item.getText())) return item;
        }
        throw new AssertionError("no bar button " + text);
    }
}
