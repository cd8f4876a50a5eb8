/*
 * Walks the cart header. The badge button opens the shopping lists, a list.updated notification
 * sets the badge count, and each close item removes its page. cart.open from home presents the
 * cart, and its campaignCode command is stored in the session settings. In the online store's cart
 * mode, a cart.updated without data leaves the badge unchanged.
 */
package app.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import com.dratelix.ikea.activity.RootActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import app.api2.SessionSettings;
import host.Host;
import host.Page;
import host.ServedTest;

@RunWith(RobolectricTestRunner.class)
public class CartControllerTest extends ServedTest {
    private final Host host = new Host();

    /**
     * Builds the notification shape the bridge takes: the event name under t and the data under d.
     */
    static Map<String, Object> event(String name, Object data) {
        Map<String, Object> event = new HashMap<>();
        event.put("t", name);
        event.put("d", data);
        return event;
    }

    // J27
    @Test
    public void buttonAndEventsPresentListAndCartWithBadgeCampaignAndClose() throws Exception {
        RootActivity root = (RootActivity) host.launchAppWithStore(1);
        ReturnToRootController main = root.getMainController();
        // The badge opens the shopping lists page; five steps let it load.
        main.cartBadgeButton.performClick();
        for (int i = 0; i < 5; i++) host.step();
        Page list = Page.find(root, "usr/shopping-lists.htm");
        Map<String, Object> groups = new HashMap<>();
        groups.put("Chairs", Arrays.asList(1, 2));
        groups.put("Tables", Arrays.asList(3));
        // The groups hold two items and one item, so the badge shows 3 padded with a space on each
        // side.
        list.exec(host, "mostar.notification", event("list.updated", java.util.Collections.singletonMap("Groups", groups)));
        // The badge text is the button's third child.
        assertEquals(" 3 ", ((TextView) main.cartBadgeButton.getChildAt(2)).getText().toString());
        // The first left item of the list controller's bar closes the lists.
        main.getListController().navigationItem().getLeftItems().iterator().next().performClick();
        for (int i = 0; i < 5; i++) host.step();
        assertFalse(Page.urls(root).toString().contains("shopping-lists.htm"));

        Page.find(root, "/home").exec(host, "mostar.notification", event("cart.open", null));
        Page cart = Page.find(root, "cart.htm");
        cart.exec(host, "campaignCode", "SPRING");
        assertEquals("SPRING", SessionSettings.getInstance().getCampaignCode());
        main.getCartController().getTopController().navigationItem().getLeftItems().iterator().next().performClick();
        for (int i = 0; i < 5; i++) host.step();
        assertFalse(Page.urls(root).toString().contains("cart.htm"));

        // in cart mode (the online store), a cart.updated without data leaves the badge as it is
        Map<String, Object> online = new HashMap<>();
        // Store id -1 with the title Online puts the header in cart mode.
        online.put("Id", -1);
        online.put("Title", "Online");
        Page home = Page.find(root, "/home");
        home.exec(host, "mostar.notification", event("config", java.util.Collections.singletonMap("store", online)));
        // Read after the config change, so only the effect of cart.updated is compared.
        String badge = ((TextView) main.cartBadgeButton.getChildAt(2)).getText().toString();
        home.exec(host, "mostar.notification", event("cart.updated", null));
        assertEquals(badge, ((TextView) main.cartBadgeButton.getChildAt(2)).getText().toString());
    }
}
