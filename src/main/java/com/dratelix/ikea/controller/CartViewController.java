/*
 * Cart page that shows neither the store header nor the sticky button and lets the web page store
 * a campaign code. When it is the root of its navigation stack, it is kept rather than disposed on
 * dismissal, and its left button closes the cart's parent controller.
 */
package com.dratelix.ikea.controller;

import android.view.View;

import com.dratelix.uikit.NavigationBarItem;
import com.dratelix.uikit.ViewController;

import app.api2.SessionSettings;
import app.page.CartController;

import java.util.ArrayList;

public class CartViewController extends BaseOperationController {
    public CartViewController() {
        // Set in the constructor so both flags are already false when the inherited loadView uses
        // them for padding.
        this.shouldStickyButton = this.shouldShowStoreHeader = false;
    }

    @Override
    public void initExtendedCommands() {
        super.initExtendedCommands();

        glue.register("campaignCode", 0, command -> {
            // The raw command payload is taken as the campaign code String and saved in the
            // session, then the request is answered with status 1.
            SessionSettings.getInstance().setCampaignCode((String) command.raw);
            glue.respondWith(command.requestId, null, 1);
        });
    }

    @Override
    public Boolean disposeOnDismissed() {
        // The root cart controller returns false here instead of using the inherited rule. Any
        // other position defers to super.
        if (navigationController() != null && navigationController().getControllers() != null && navigationController().getControllers().size() > 0) {
            if (navigationController().getControllers().get(0).equals(this)) {
                return false;
            }
        }

        return super.disposeOnDismissed();
    }


    @Override
    public void viewWillAppear(ViewController parentViewController, Boolean animated) {
        super.viewWillAppear(parentViewController, animated);


        // Only the root page replaces the inherited menu button with a button that dismisses the
        // cart's parent with animation.
        if (navigationController().getControllers().get(0) == this) {
            ArrayList<NavigationBarItem> items = new ArrayList<>();
            NavigationBarItem item = barButtonWithTextOrIcon(null, '\ue90b');
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((CartController) navigationController()).parentController.dismissViewControllerAnimated(true, null);
                }
            });
            items.add(item);
            navigationItem().setLeftItems(items);
        }
    }
}
