/*
 * Runs the utility commands from the home page and checks what they do: started intents, keyboard
 * state, touches on the page's container, the pull-to-refresh layout, the slide menu and in-app
 * routes. The host subclass records each intent the app starts before the base step runs, so
 * assertions read the newest one from the end of started. Request answers come as "status:text",
 * with status 1 for yes and 0 for no.
 */
package app.datepicker;

import static app.datepicker.BridgeCoreTest.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dratelix.ikea.activity.RootActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.page.UserScreen;
import host.Host;
import host.Page;
import host.ServedTest;
import host.Views;

/** J15: the utility commands: links, other apps, settings, keyboard, focus, pull to refresh, menu swipe. */
@RunWith(RobolectricTestRunner.class)
public class UtilityCommandsTest extends ServedTest {
    /**
     * Filled by the host's step; the newest intent is always last.
     */
    private final List<Intent> started = new ArrayList<>();
    /** The host, noting each activity the app starts (it takes them off the list as it runs). */
    private final Host host = new Host() {
        @Override
        public void step() throws Exception {
            // Idling the main looper first lets posted starts happen, so the peek sees them in the
            // same step.
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).peekNextStartedActivity();
            if (next != null) started.add(next);
            super.step();
        }
    };

    // J15
    @Test
    public void utilityCommandsOpenLinksAppsAndSettingsAndDriveThePage() throws Exception {
        RootActivity root = (RootActivity) host.launchAppWithStore(1);
        Page home = Page.find(root, "/home.htm");
        Views.ready(host, home);
        // tel is openable and an unknown scheme is not; the text stays null either way.
        assertEquals("1:null", home.request("utils.canOpenUrl", map("p", "tel:123")));
        assertEquals("0:null", home.request("utils.canOpenUrl", map("p", "zzz://a")));
        home.exec(host, "utils.openUrl", map("p", "https://maps.example.org/place"));
        assertEquals("https://maps.example.org/place", started.get(started.size() - 1).getDataString());
        // a link's encoded query values and percent signs stay as they are
        home.exec(host, "utils.openUrl", map("p", "https://maps.example.org/place?q=a%26b+c"));
        assertEquals("https://maps.example.org/place?q=a%26b+c", started.get(started.size() - 1).getDataString());
        // A bare percent sign at the end of a link still counts as openable.
        assertEquals("1:null", home.request("utils.canOpenUrl", map("p", "https://maps.example.org/place?off=100%")));
        assertEquals("1:true", home.request("utils.canOpenPackage", map("p", root.getPackageName())));
        assertEquals("0:false", home.request("utils.canOpenPackage", map("p", "com.example.other")));
        // Opening a package by an explicit class answers yes even though canOpenPackage said no,
        // and d's entry k arrives as an extra on the started intent.
        assertEquals("1:true", home.request("utils.openPackage", map("p", "com.example.other", "c", "com.example.other.Main", "d", map("k", "v"))));
        Intent other = shadowOf(root).getNextStartedActivity();
        assertEquals("com.example.other.Main v", other.getComponent().getClassName() + " " + other.getStringExtra("k"));
        home.exec(host, "utils.settings", null);
        Intent settings = started.get(started.size() - 1);
        // The settings command opens the app's own details screen, named by a package: URI.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " package:" + root.getPackageName(), settings.getAction() + " " + settings.getDataString());
        home.exec(host, "utils.openKeyboard", null);
        assertTrue(shadowOf(root.getSystemService(InputMethodManager.class)).isSoftInputVisible());

        List<String> touches = new ArrayList<>();
        // Records each touch the focus command sends to the top controller's container.
        root.getMainController().getTopController().container()
                .setOnTouchListener((view, event) -> touches.add(event.getAction() + " " + event.getX() + "," + event.getY()));
        // Focus takes x and y as strings and answers with status 1; a down and an up follow at the
        // same point.
        assertEquals("1:null", home.request("utils.focus", map("x", "10", "y", "20")));
        // the page's point, under the 40 dp bar
        assertEquals(Arrays.asList(MotionEvent.ACTION_DOWN + " 10.0,60.0", MotionEvent.ACTION_UP + " 10.0,60.0"), touches);

        home.exec(host, "ui.viewPull", true);
        // With pull enabled, the web view sits inside a SwipeRefreshLayout.
        SwipeRefreshLayout pull = (SwipeRefreshLayout) home.webView.getParent();
        // the user pulls: the layout shows the spinner and calls its listener
        pull.setRefreshing(true);
        // Calling setRefreshing does not call the listener, so the private listener is read by
        // reflection and called the way a user's pull would call it.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        assertEquals("mostar.trigger('ui.viewPulled',null)", home.lastScript());
        // Ending refresh from the page turns the spinner off.
        home.exec(host, "ui.endRefreshing", null);
        assertFalse(pull.isRefreshing());

        // The page can turn the slide menu's swipe off and back on.
        home.exec(host, "ui.disableNavigationSwipe", null);
        assertFalse(root.getSlideMenu().getSlideEnabled());
        home.exec(host, "ui.enableNavigationSwipe", null);
        assertTrue(root.getSlideMenu().getSlideEnabled());

        // an in-app route is pushed from the page; a view-mode 2 route opens in the user screen
        home.exec(host, "utils.openUrl", map("p", "/product/10000001"));
        // The pushed route waits for the page's sync before the product page loads.
        home.syncWhenAsked(host, 5000);
        Page product = Page.await(host, "product.htm?id=10000001", 5000);
        product.exec(host, "utils.openUrl", map("p", "/profile"));
        // The account page opens in a UserScreen presented over the main controller, not pushed
        // onto it.
        UserScreen user = (UserScreen) root.getMainController().presentingViewController();
        assertTrue(((WebView) user.currentOperation().glue.webView).getUrl().endsWith("account.htm"));
    }
}
