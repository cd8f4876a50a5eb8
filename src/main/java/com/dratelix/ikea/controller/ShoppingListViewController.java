/*
 * Shopping list screen built on the list controller: the store header is turned off only on the
 * "usr/shopping-lists.htm" page, and each appearance sets yellow and black navigation colors,
 * which needs the navigation controller to be a ShoppingController.
 */
package com.dratelix.ikea.controller;

import android.graphics.Color;

import com.dratelix.uikit.ViewController;

import app.common.ThemeColors;
import app.page.ShoppingController;

public class ShoppingListViewController extends ListViewController {

    @Override
    protected void loadView() {
        if (pageName().equals("usr/shopping-lists.htm")) {
            shouldShowStoreHeader = false;
        }
        super.loadView();
    }

    @Override
    public void viewWillAppear(ViewController fromViewController, Boolean animated) {
        super.viewWillAppear(fromViewController, animated);
        ((ShoppingController) navigationController()).setNavigationColors(ThemeColors.colorYellow, Color.BLACK);
    }
}
