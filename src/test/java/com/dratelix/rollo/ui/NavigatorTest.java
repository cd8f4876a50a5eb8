/*
 * Drives the main Navigator from the app's pages: pushes and every pop variant through ui.*
 * commands, back-key handling, reload and replacing pushes. Direct popToController, setControllers
 * and pushController calls follow. Each command is run on the current top page and then that page
 * is synced, so the stack counts can be checked next. The test ends with a relative page path and
 * a restart whose reboot must run on the main thread.
 */
package com.dratelix.rollo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.dratelix.ikea.activity.RootActivity;
import com.dratelix.ikea.controller.ProductDetailViewController;
import com.dratelix.uikit.ViewController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.datepicker.EventBus;
import app.router.RolloPackage;
import host.Host;
import host.Page;
import host.ServedTest;

@RunWith(RobolectricTestRunner.class)
public class NavigatorTest extends ServedTest {
    private final Host host = new Host();
    private RootActivity root;
    private Page home;

    /**
     * Each test starts from a freshly launched app with RootActivity up and its home page found.
     */
    @Before
    public void start() throws Exception {
        host.launchApp();
        root = (RootActivity) host.runUntil("RootActivity", 20000);
        home = Page.find(root, "/home");
    }

    private Navigator main() {
        return root.getMainController();
    }

    /**
     * Wraps the web view of the navigator's current operation, the page now on top.
     */
    private static Page page(Navigator navigator) {
        return new Page((WebView) navigator.currentOperation().glue.webView);
    }

    private Page top() {
        return page(main());
    }

    /**
     * Ten host steps; each idles the main looper, answers permission requests, follows started
     * activities and sleeps 50 ms.
     */
    private void run() throws Exception {
        for (int i = 0; i < 10; i++) host.step();
    }

    /**
     * Builds a command's data from key, value pairs in the same way as BridgeRulesTest.map.
     */
    private static Map<String, Object> data(Object... kv) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    // J11
    @Test
    public void pageCommandsPushThePagesControllerAndPop() throws Exception {
        home.exec(host, "ui.pushPage", data("u", "/product/42", "t", "Chair"));
        home.sync(host);
        assertTrue(main().getTopController() instanceof ProductDetailViewController);
        // On failure the message lists every loaded URL. The /product/42 route loads
        // product.htm?id=42.
        assertTrue(Page.urls(root).toString(), top().webView.getUrl().endsWith("product.htm?id=42"));
        top().exec(host, "ui.popPage", null);
        top().sync(host);
        assertEquals(1, main().getControllers().size());
        // rules: popToPage by name or by negative index, popToPageIndex 1-based, backButton takes the key, reload
        push("/stores");
        push("/product/1");
        push("/search");
        assertEquals(4, main().getControllers().size());
        // A negative index counts back from the top, so -1 pops the search page alone, leaving 3.
        pop("ui.popToPage", data("p", -1));
        assertEquals(3, main().getControllers().size());
        pop("ui.popToPage", data("p", "stores.htm"));
        assertEquals(2, main().getControllers().size());
        // An unknown page name pops nothing, so the count stays at 2.
        top().exec(host, "ui.popToPage", data("p", "no-such-page.htm"));
        assertEquals(2, main().getControllers().size());
        push("/product/2");
        // The index is 1-based, so 1 is home and everything above it goes, leaving 1.
        pop("ui.popToPageIndex", data("i", 1));
        assertEquals(1, main().getControllers().size());
        push("/product/3");
        Page product = top();
        product.exec(host, "mostar.ready", null);
        // Answers each script the bridge evaluates with "true", so the events queued for the page
        // drain.
        for (int i = 0; i < 10; i++) {
            // the page's script answers each queued event it is sent
            shadowOf(product.webView).getLastEvaluatedJavascriptCallback().onReceiveValue("true");
            host.step();
        }
        // With "a" true the page takes the back key: handleBack leaves the stack at 2 and sends
        // ui.backButton to the page instead of popping.
        product.exec(host, "ui.backButton", data("a", true));
        root.handleBack();
        run();
        assertEquals(2, main().getControllers().size());
        assertTrue(product.lastScript(), product.lastScript().contains("ui.backButton"));
        product.exec(host, "ui.reload", null);
        assertEquals(1, shadowOf(product.webView).getReloadInvocations());
        // a push with stack index -1 takes the place of the page it is pushed from
        product.exec(host, "ui.pushPage", data("u", "/stores", "i", -1));
        product.sync(host);
        assertEquals(2, main().getControllers().size());
        assertTrue(top().webView.getUrl().endsWith("stores.htm"));
        // rules: popToPageIndex of the top page pops nothing; a pop to a page below the top pops each page above once;
        // a controller new to the stack set by setControllers is shown
        pop("ui.popToPageIndex", data("i", 2));
        assertEquals(2, main().getControllers().size());
        push("/product/4");
        push("/search");
        List<ViewController> stack = new ArrayList<>(main().getControllers());
        // After two pushes the stack is 4. Popping to the second controller returns the removed
        // ones top first, search then product.
        assertEquals(Arrays.asList(stack.get(3), stack.get(2)), main().popToController(stack.get(1), false));
        ViewController added = new ViewController();
        main().setControllers(Arrays.asList(stack.get(0), added));
        // The added controller is new to the stack and becomes top, so its container is shown.
        assertTrue(added.container().isShown());
        // a pop back onto a native controller under the page
        main().pushController(new ViewController(), false);
        main().navigate("/product/6", null);
        run();
        pop("ui.popPage", null);
        assertEquals(3, main().getControllers().size());
        // a page of an operation marked relative loads from its directory; a restart reboots on the main thread
        HashMap<String, Object> manifest = new HashMap<>((HashMap<String, Object>) RolloPackage.getInstance().getPackages().get("app.main"));
        manifest.put("relative", true);
        HybridPageController page = new HybridPageController().initWithPage("home.htm", new RouteState.RouteStateFactory().fromParams(manifest), null);
        page.setContext(root);
        page.loadIfNeeded();
        assertEquals(manifest.get("directory") + "home.htm", page.getHtmlPath());
        // A one-slot array lets the lambda record the thread that ran the reboot listener.
        final Thread[] rebooted = new Thread[1];
        EventBus.getInstance().addBlockListener("reboot", params -> rebooted[0] = Thread.currentThread());
        page.onRestartApplication();
        // Steps at most 100 times, stopping as soon as the reboot has been heard.
        for (int i = 0; i < 100 && rebooted[0] == null; i++) host.step();
        assertEquals(Looper.getMainLooper().getThread(), rebooted[0]);
    }

    /**
     * Runs the command on the page that is on top now and syncs that same page, so the push has
     * finished before the stack is read.
     */
    private void push(String url) throws Exception {
        Page page = top();
        page.exec(host, "ui.pushPage", data("u", url));
        page.sync(host);
    }

    private void pop(String command, Map<String, Object> data) throws Exception {
        Page page = top();
        page.exec(host, command, data);
        page.sync(host);
    }
}
