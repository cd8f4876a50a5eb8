/*
 * Shows a user page without a sticky button or store header, and puts a back item on the left of
 * the navigation bar.
 */
package com.dratelix.ikea.controller;

import android.view.View;

import com.dratelix.ikea.activity.RootActivity;
import com.dratelix.uikit.NavigationBarItem;
import com.dratelix.uikit.ViewController;

import app.page.CartController;

import java.util.ArrayList;

public class UserOperationController extends BaseOperationController {

    @Override
    protected void loadView() {
        shouldStickyButton = shouldShowStoreHeader = Boolean.FALSE;
        super.loadView();
    }

    @Override
    public void viewWillAppear(ViewController fromController, Boolean animated) {
        super.viewWillAppear(fromController, animated);

        // Inside the cart navigation stack, the slide menu's swipe is switched off whenever this
        // page appears.
        if (navigationController() instanceof CartController) {
            RootActivity.getTopInstance().getSlideMenu().setSlideEnabled(false);
        }

        // True whenever the stack holds any controller, so the back item is set on each such
        // appearance.
        if (navigationController().getControllers().size() >= 1) {

            ArrayList<NavigationBarItem> items = new ArrayList<>();

            //Back Item
            NavigationBarItem item = barButtonWithTextOrIcon(null, "\ue905".charAt(0));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The back item defers to the root activity's handleBack rather than popping
                    // this stack directly.
                    RootActivity.getTopInstance().handleBack();
                }
            });
            items.add(item);

            navigationItem().setLeftItems(items);
        }

    }

}
