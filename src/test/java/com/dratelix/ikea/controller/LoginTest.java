/*
 * Runs login against the class-wide stub server. An auth.init notification presents the user
 * screen with the login page. A customer/login call then fills the session, and the session change
 * sends push preferences that the server records by user id. After a DELETE on customer logs out,
 * pushing the account route brings the login page back.
 */
package com.dratelix.ikea.controller;

import static com.dratelix.ikea.controller.StoreApiTest.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import com.dratelix.ikea.activity.RootActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import app.api2.AuthSession;
import app.page.UserScreen;
import host.Host;
import host.Page;
import host.ServedClassTest;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends ServedClassTest {
    private final Host host = new Host();

    /**
     * Scans the preference records the server received and returns the first one whose userId
     * matches, or null if none does.
     */
    private static Map<String, Object> sentFor(String userId) {
        for (Map<String, Object> sent : server.getPreferences().values()) if (userId.equals(sent.get("userId"))) return sent;
        return null;
    }

    // J38
    @Test
    public void loginScreenAndCustomerAnswerUpdateTheSessionWhichResendsPushPreferences() throws Exception {
        RootActivity root = (RootActivity) host.launchAppWithStore(1);
        Page.find(root, "/home").exec(host, "mostar.notification", map("t", "auth.init", "d", map("u", "/login", "t", "Login")));
        assertTrue(root.getOverlayController().presentingViewController() instanceof UserScreen);
        Page login = Page.find(root, "login.htm");
        // Nothing may be recorded for this user before login, so a record found later must come
        // from the login.
        assertEquals(null, sentFor("demo@example.com"));

        login.request("api", map("c", "customer/login", "d", map("Email", "demo@example.com", "Password", "demo1234")), "POST", map());
        assertEquals("Deniz", AuthSession.getInstance().getUserData().get("FirstName"));
        // Preferences are sent asynchronously after the session changes, so the test steps up to
        // 100 times waiting for them.
        for (int i = 0; i < 100 && sentFor("demo@example.com") == null; i++) host.step();
        assertTrue(server.getPreferences().toString(), sentFor("demo@example.com") != null);

        // logged out, an auth-tagged route asks for the login again
        login.request("api", map("c", "customer"), "DELETE", map());
        // Closes the user screen so the following push starts from home.
        login.exec(host, "ui.returnToLastNativeView", null);
        Page.find(root, "/home").exec(host, "ui.pushPage", map("u", "/account"));
        login.syncWhenAsked(host, 5000);
        UserScreen user = (UserScreen) root.getOverlayController().presentingViewController();
        assertTrue(((WebView) user.currentOperation().glue.webView).getUrl().endsWith("login.htm"));
    }
}
