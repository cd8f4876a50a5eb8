/*
 * Base page with no store header, no sticky button and a hidden navigation bar.
 */
package com.dratelix.ikea.controller;

public class PlainViewController extends BaseOperationController {
    @Override
    protected void loadView() {
        // Both flags are set before super.loadView so the base layout leaves those parts out.
        super.shouldStickyButton = super.shouldShowStoreHeader = false;
        super.loadView();
        setNavigationBarHidden(true);
    }
}
