/*
 * Checks how routes opened from a page or a link decide where their screen appears, for
 * auth-tagged routes while logged out, view-mode 2 routes and the checkout payment routes. It
 * opens routes through ui.pushPage or RootActivity.openUri. It then inspects the main navigator's
 * controller stack and what the navigator or the overlay presents. The checkout part depends on a
 * token stored in DataStore 4 before the payment links are opened.
 */
package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.webkit.WebView;

import com.dratelix.ikea.activity.RootActivity;
import com.dratelix.rollo.ui.Navigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;

import app.datepicker.DataStore;
import app.datepicker.EventBus;
import app.page.UserScreen;
import app.router.RouteTable;
import host.Host;
import host.Page;
import host.ServedTest;

@RunWith(RobolectricTestRunner.class)
public class AppRouteRegistryTest extends ServedTest {
    private final Host host = new Host();

    /**
     * Wraps the WebView of the navigator's current page so that scripts can run in it and its URL
     * can be read.
     */
    private static Page page(Navigator navigator) {
        return new Page((WebView) navigator.currentOperation().glue.webView);
    }

    private void open(RootActivity root, String url) throws Exception {
        root.openUri(Uri.parse(url));
        // A fixed ten host steps, after which the test reads the navigation result.
        for (int i = 0; i < 10; i++) host.step();
    }

    // J11 rules: an auth-tagged route while logged out presents the login page in the user screen; a view-mode 2 route
    // opens in the user screen; the payment routes push the result page only with the stored checkout token
    @Test
    public void authViewModeAndCheckoutRoutes() throws Exception {
        host.launchApp();
        RootActivity root = (RootActivity) host.runUntil("RootActivity", 20000);
        Navigator main = root.getMainController();
        Page home = Page.find(root, "/home");
        home.exec(host, "ui.pushPage", Collections.singletonMap("u", "/account"));
        // Only home is on the stack: the account route went to the overlay, not the main
        // navigator.
        assertEquals(1, main.getControllers().size());
        UserScreen user = (UserScreen) root.getOverlayController().presentingViewController();
        assertTrue(page(user).webView.getUrl().endsWith("login.htm"));
        page(user).exec(host, "ui.returnToLastNativeView", null);
        // Returning to the last native view closes the user screen that the overlay presented.
        assertEquals(null, root.getOverlayController().presentingViewController());
        open(root, "storeapp://profile");
        page(user).sync(host);
        // The profile link shows the same UserScreen instance, now presented by the main navigator
        // instead of the overlay.
        assertEquals(user, main.presentingViewController());
        assertTrue(page(user).webView.getUrl().endsWith("account.htm"));
        main.dismissViewController();
        // from a context that is no navigator (an outside page's activity) a view-mode 2 route opens nothing
        RouteTable.getInstance().dispatch(Uri.parse("storeapp://profile"), null, root);

        // Puts checkout token tk1 where the payment routes look for it; persist writes it out
        // before any payment link is opened.
        DataStore store = new DataStore(4);
        store.put("checkout", new HashMap<>(Collections.singletonMap("t", "tk1")));
        store.persist();
        open(root, "storeapp://checkout/payment-done?source=card&t=other");
        // A t parameter that differs from the stored token pushes nothing.
        assertEquals(1, main.getControllers().size());
        open(root, "storeapp://checkout/payment-done?source=card&t=tk1");
        home.sync(host);
        assertTrue(page(main).webView.getUrl().endsWith("checkout-result.htm"));
        open(root, "storeapp://checkout/payment-fail?source=card&t=tk1");
        page(main).sync(host);
        // The fail route opens the same result page with failed=true.
        assertTrue(page(main).webView.getUrl().endsWith("checkout-result.htm?failed=true"));
        final HashMap<String, Object>[] seen = new HashMap[1];
        EventBus.getInstance().addBlockListener("checkout.gpay.check", params -> seen[0] = params);
        open(root, "storeapp://checkout/payment-check?id=5");
        assertEquals("5", seen[0].get("id"));
        // Home plus the done and fail result pages make three; payment-check posted its id but
        // pushed nothing.
        assertEquals(3, main.getControllers().size());
    }
}
