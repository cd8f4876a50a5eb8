/*
 * Sends a cart request through the page's api proxy, then a write and a read through msapi. It
 * checks the answer text, its headers and the session's cart count. map and home are shared with
 * other test classes.
 */
package com.dratelix.ikea.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import app.api2.SessionSettings;
import host.Host;
import host.Page;
import host.ServedTest;

/** J18: the page's store API proxy (`api`) and the service proxies, answered by the stub server. */
@RunWith(RobolectricTestRunner.class)
public class StoreApiTest extends ServedTest {
    private final Host host = new Host();

    /**
     * Reads the arguments as key, value pairs, so map("g", false, "p", true) gives {g=false,
     * p=true}. An odd count throws on the missing value, a non-String key fails the cast, and a
     * repeated key keeps its last value.
     */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Page home(Host host) throws Exception {
        host.launchApp();
        // Waits up to 20000 for RootActivity before looking up the home page.
        host.runUntil("RootActivity", 20000);
        return Page.find(host.activity, "/home");
    }

    // J18
    @Test
    public void apiAndServiceProxiesSendThePageCallAndAnswerIt() throws Exception {
        Page home = home(host);
        String answer = home.request("api", map("c", "shopping/cart/10000001", "d", map("Quantity", 2)), "POST", map("lang", "en"));
        assertTrue(answer, answer.startsWith("1:[{\"ShoppingCartItems\":[{\"SprCode\":\"10000001\""));
        assertTrue(answer, answer.contains("\"Quantity\":2") && answer.contains("\"FormattedTotalPrice\":\"2,599.80 TL\""));
        assertTrue(answer, answer.contains("\"Content-type\":\"application/json; charset=utf-8\""));
        // Quantity 2 of a single product still counts as 1 in the cart count.
        assertEquals(1, SessionSettings.getInstance().shoppingCartItemCount);
        home.request("msapi", map("e", "wishes", "d", map("a", 1)), "PUT", map());
        String read = home.request("msapi", map("e", "wishes"), "GET", map());
        // The read returns the body written before, then headers, then status 200.
        assertTrue(read, read.startsWith("1:[{\"a\":1}, {") && read.endsWith(", 200]"));
    }
}
