/*
 * Cart-based list page with the store header on and the sticky button off.
 */
package com.dratelix.ikea.controller;

import com.dratelix.uikit.ViewController;

public class ListViewController extends CartViewController {

    /**
     * Flags are set in the constructor so they apply before any view loading.
     */
    public ListViewController() {
        super.shouldStickyButton = false;
        super.shouldShowStoreHeader = true;
    }
    @Override
    public void viewWillAppear(ViewController viewController, Boolean animated) {
        super.viewWillAppear(viewController, animated);
    }
}
