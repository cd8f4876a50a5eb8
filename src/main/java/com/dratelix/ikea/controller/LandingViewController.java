/*
 * Landing page that hides the navigation bar, except when the first route parameter says the page
 * was opened after a store change.
 */
package com.dratelix.ikea.controller;

import app.router.RolloPackage;

import com.dratelix.uikit.ViewController;

import java.util.ArrayList;

public class LandingViewController extends PlainViewController {
    /**
     * Boolean.parseBoolean is true only for "true" in any letter case, so "1", "yes" or a missing
     * parameter all give false.
     */
    private Boolean isFromStoreChange() {
        Boolean isStoreChanges = Boolean.FALSE;
        RolloPackage.ResolvedRoute routeInstance = routeMatching;
        if (routeInstance != null) {
            ArrayList<String> params = routeInstance.params;
            if (params != null && params.size() > 0) {
                isStoreChanges = Boolean.parseBoolean(this.routeMatching.params.get(0));
            }
        }
        return isStoreChanges;
    }
    @Override
    protected void loadView() {
        super.shouldShowStoreHeader = false;
        super.shouldStickyButton = false;
        super.loadView();
        // Hidden after super.loadView, so the base setup cannot show the bar again.
        setNavigationBarHidden(true);
    }
    @Override
    public void viewWillAppear(ViewController viewController, Boolean animated) {
        Boolean isStoreChanges = isFromStoreChange();
        // The title is cleared before the base class applies it, and the bar is shown only after
        // super.viewWillAppear has run.
        if ( isStoreChanges)
            setTitle(null);
        super.viewWillAppear(viewController, animated);
        if ( isStoreChanges)
            setNavigationBarHidden(false);
    }
}
