/*
 * Pushes the departments route from home and waits for its store-search page. It checks that
 * scrolling the web view down hides the search bar and scrolling back to the top shows it again.
 * It then checks that tapping the view next to the bar pushes a search controller as the third in
 * the stack.
 */
package com.dratelix.ikea.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.dratelix.ikea.activity.RootActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.search.SearchBar;
import host.Host;
import host.Page;
import host.ServedTest;
import host.Views;

@RunWith(RobolectricTestRunner.class)
public class DepartmentsTest extends ServedTest {
    private final Host host = new Host();

    /**
     * Scrolls the page's web view, then advances the main looper by 400 ms so the app's scroll
     * handling has run before visibility is read.
     */
    private void scrollTo(Page page, int y) {
        page.webView.scrollTo(0, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    // J31
    @Test
    public void searchBarHidesAndComesBackWithScrollingAndATapPushesTheSearchPage() throws Exception {
        RootActivity root = (RootActivity) host.launchAppWithStore(1);
        Views.push(host, Page.find(root, "/home"), "/departments");
        assertTrue(root.getMainController().getTopController() instanceof DepartmentsViewController);
        Page departments = Page.find(root, "store-search.htm");
        Views.ready(host, departments);
        SearchBar bar = Views.find(root.getWindow().getDecorView(), SearchBar.class).get(0);
        assertEquals(View.VISIBLE, bar.getVisibility());
        scrollTo(departments, 600);
        assertEquals(View.GONE, bar.getVisibility());
        scrollTo(departments, 0);
        assertEquals(View.VISIBLE, bar.getVisibility());

        ViewGroup content = (ViewGroup) bar.getParent();
        // The tappable view is the bar's next sibling in their shared parent.
        content.getChildAt(content.indexOfChild(bar) + 1).performClick();
        host.step();
        // Three controllers are expected: home, departments and the new search controller.
        assertEquals(3, root.getMainController().getControllers().size());
        SearchViewController search = (SearchViewController) root.getMainController().getTopController();
        // The page name is passed as the failure message so a wrong page shows up in the report.
        assertTrue(search.pageName(), search.pageName().endsWith("store-search.htm"));
    }
}
