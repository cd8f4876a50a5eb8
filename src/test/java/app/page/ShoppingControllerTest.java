/*
 * Checks the store header. With store 1 it is yellow, its back button opens the landing controller
 * with an image title, and its action button opens the /store/1 detail controller. A config
 * notification naming the online store, id -1, recolours it blue with a white, localized title.
 */
package app.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import com.dratelix.ikea.activity.RootActivity;
import com.dratelix.ikea.controller.LandingViewController;
import com.dratelix.ikea.controller.StoreDetailViewController;
import com.dratelix.rollo.ui.HybridPageController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import app.common.LocalizedStrings;
import app.common.ThemeColors;
import host.Host;
import host.Page;
import host.ServedClassTest;

@RunWith(RobolectricTestRunner.class)
public class ShoppingControllerTest extends ServedClassTest {
    private final Host host = new Host();

    static Map<String, Object> event(String name, Object data) {
        Map<String, Object> event = new HashMap<>();
        event.put("t", name);
        event.put("d", data);
        return event;
    }

    /**
     * Assumes a plain colour background; any other drawable fails the cast.
     */
    static int background(android.view.View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    // J28
    @Test
    public void headerChangesStoreShowsDetailsAndRecoloursOnStoreChanged() throws Exception {
        RootActivity root = (RootActivity) host.launchAppWithStore(1);
        ReturnToRootController main = root.getMainController();
        Page home = Page.find(root, "/home");
        assertEquals(ThemeColors.colorYellow, background(main.storeButton));
        main.storeButton.getBackButton().performClick();
        // Waits for the home page's sync so the push completes before the top controller is
        // checked.
        home.sync(host);
        assertTrue(main.getTopController() instanceof LandingViewController);
        assertTrue(main.navigationBar().getTitleView() instanceof ImageView);
        // ui.back from the landing page returns to the header before the next button is tried.
        Page.find(root, "landing.htm").exec(host, "ui.back", null);
        main.storeButton.getActionButton().performClick();
        home.sync(host);
        // The matched route carries the store id chosen at launch.
        assertEquals("/store/1", ((HybridPageController) main.getTopController()).routeMatching.path);
        assertTrue(main.getTopController() instanceof StoreDetailViewController);

        Map<String, Object> online = new HashMap<>();
        online.put("Id", -1);
        online.put("Title", "Online");
        Page.find(root, "store.htm").exec(host, "mostar.notification", event("config", java.util.Collections.singletonMap("store", online)));
        assertEquals(ThemeColors.colorBlue, background(main.storeButton));
        assertEquals(Color.WHITE, main.storeButton.getTitleView().getCurrentTextColor());
        assertEquals(LocalizedStrings.localize("{@ label.online_store @}"), main.storeButton.getTitleView().getText().toString());
    }
}
