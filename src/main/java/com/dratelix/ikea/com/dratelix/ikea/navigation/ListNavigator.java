/*
 * Cart-style navigator for lists. It inherits CartNavigator's owner-based dismissal, colour
 * handling and non-disposal, builds ListViewController pages instead, and refreshes its store
 * label whenever "list.store.changed" is posted.
 */
package com.dratelix.ikea.com.dratelix.ikea.navigation;

import android.view.ViewGroup;

import com.dratelix.ikea.controller.ListViewController;
import com.dratelix.mostar.MRNotification;
import com.dratelix.rollo.ui.RolloNavigationController;
import com.dratelix.rollo.ui.RolloOperationController;

import java.util.HashMap;

public class ListNavigator extends CartNavigator {


    public ListNavigator(ViewGroup container) {
        super(container);
    }

    public static class Builder extends RolloNavigationController.Builder<ListNavigator> {


        public Builder(ViewGroup container) {
            super();
            this._navigationController = new ListNavigator(container);
        }

    }

    @Override
    public void viewDidLoad() {
        super.viewDidLoad();
        // A listener is registered each time viewDidLoad runs; updateStoreLabel is inherited and
        // ignores the notification arguments.
        MRNotification.getInstance().listenNotification("list.store.changed", new MRNotification.MRNotificationBlock() {
            @Override
            public void onBlock(HashMap<String, Object> arguments) {
                updateStoreLabel();
            }
        });
    }

    @Override
    public RolloOperationController builderForOperationController() {
        return new ListViewController();
    }


}
