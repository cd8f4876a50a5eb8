package com.dratelix.uikit;

import java.util.HashMap;

/**
 * An AppCompat activity that holds a NavigationController reference set from outside, plus a
 * public, mutable map of extra values keyed by string.
 */
public class NavigationActivity extends androidx.appcompat.app.AppCompatActivity {
    private NavigationController navigationController;
    public HashMap<String, Object> extras = new HashMap<>();

    public NavigationController getNavigationController() {
        return navigationController;
    }

    public void setNavigationController(NavigationController parentNavigationController) {
        this.navigationController = parentNavigationController;
    }
}
