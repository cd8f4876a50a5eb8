package com.dratelix.ikea.controller;

import static com.dratelix.ikea.controller.StoreApiTest.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dratelix.ikea.IkeaApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;
import host.Page;
import host.ServedTest;

/** J18's error answers: an error status, a service's error status, the 503 (one app start per class). */
@RunWith(RobolectricTestRunner.class)
public class StoreApiErrorsTest extends ServedTest {

    @Test
    public void errorStatusesAnswerBodyAndCodeAndA503AnswersItsCode() throws Exception {
        Page home = StoreApiTest.home(new Host());
        String failed = home.request("api", map("c", "customer/login", "d", map("Email", "demo@example.com", "Password", "x")), "POST", map());
        assertEquals("0:[{\"message\":\"Invalid e-mail or password\"}, \"\", 401]", failed);
        String missing = home.request("ptagapi", map("e", "code/404"), "GET", map("store", "1"));
        assertTrue(missing, missing.startsWith("0:[{\"message\":\"Product not found\"}, {") && missing.endsWith(", 404]"));
        // an unknown product, in the path or the body, leaves the cart as it was
        String cart = home.request("api", map("c", "shopping/cart/10000001", "d", map("Quantity", 1)), "POST", map());
        assertTrue(home.request("api", map("c", "shopping/cart/99999999", "d", map("Quantity", 1)), "POST", map()).endsWith(", 404]"));
        assertTrue(home.request("api", map("c", "shopping/cart", "d", map("SprCode", "99999999")), "POST", map()).endsWith(", 404]"));
        String date = "\"Date\":\"[^\"]*\""; // the server's Date header may tick between the two answers
        assertEquals(cart.replaceAll(date, ""), home.request("api", map("c", "shopping/cart"), "GET", map()).replaceAll(date, ""));

        server.setMaintenance(true);
        IkeaApplication.getInstance().isUpdateChecked = false;
        assertEquals("0:[{\"Code\":\"503\"}]", home.request("api", map("c", "shopping/cart"), "GET", map()));
        assertTrue(IkeaApplication.getInstance().isUpdateChecked);
    }
}
