/*
 * Calls the page's store API proxy for shopping lists and for the customer. It checks what the
 * answers leave in SessionSettings and which trigger scripts reach the home page.
 */
package com.dratelix.ikea.controller;

import static com.dratelix.ikea.controller.StoreApiTest.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.api2.SessionSettings;
import host.Host;
import host.Page;
import host.ServedTest;

/** J18's side effects: what list and customer answers leave in the session (one app start per class). */
@RunWith(RobolectricTestRunner.class)
public class StoreApiSessionTest extends ServedTest {

    @Test
    public void listAndCustomerAnswersSetBadgeListIdCustomerAndStatusOnce() throws Exception {
        Host host = new Host();
        Page home = StoreApiTest.home(host);
        home.ready(host);
        // The list calls below run with shoppingType set to 1 in the session.
        SessionSettings.getInstance().setValue("shoppingType", 1);
        home.request("api", map("c", "shoppinglist", "d", map("Name", "Home")), "POST", map());
        home.request("api", map("c", "shoppinglist/1", "d", map("SprCode", "10000001", "Quantity", 3)), "POST", map());
        // Sent with store header "2"; the answer carries StoreCode "102".
        String answer = home.request("api", map("c", "shoppinglist/1", "d", map("SprCode", "10000005")), "POST", map("store", "2"));
        assertTrue(answer, answer.contains("\"StoreCode\":\"102\""));
        // The badge counts distinct products, not quantities: 10000001 with quantity 3 plus
        // 10000005 gives 2, not 4.
        assertEquals(2, SessionSettings.getInstance().shoppingListItemCount);
        // The list id is kept as the string "1".
        assertEquals("1", SessionSettings.getInstance().getCurrentListId());
        // a shipping price is no list: the badge stays
        home.request("api", map("c", "shoppinglist/1/calculateshippingprice"), "GET", map());
        assertEquals(2, SessionSettings.getInstance().shoppingListItemCount);

        home.request("api", map("c", "customer/login", "d", map("Email", "demo@example.com", "Password", "demo1234")), "POST", map());
        assertEquals("Deniz", SessionSettings.getInstance().getCustomer().get("FirstName"));
        // Logging in sends the page a CustomerAppStatus trigger with status Active.
        assertTrue(home.seen.toString(), home.seen.contains("mostar.trigger('CustomerAppStatus',{\"status\":\"Active\"})"));
        // an update that keeps the subscriptions does not pass the status again
        home.request("api", map("c", "customer", "d", map("FirstName", "Ada", "UpdateSubscriptions", false)), "PUT", map());
        assertEquals("Ada", SessionSettings.getInstance().getCustomer().get("FirstName"));
        // seen held the login's trigger just before this, so it must hold only the latest
        // request's scripts; none of the update's scripts carries the status.
        assertTrue(home.seen.toString(), home.seen.stream().noneMatch(s -> s.contains("CustomerAppStatus")));
    }
}
