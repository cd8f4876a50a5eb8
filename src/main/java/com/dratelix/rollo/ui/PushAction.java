/*
 * Carries the arguments of one page push until the current page's context has synced, then creates
 * and initializes the new controller. The controller is placed on the stack later, by
 * PushCallback, once the page reports ready.
 */
package com.dratelix.rollo.ui;

import app.datepicker.WebViewBridge;
import app.router.RolloPackage;

class PushAction implements WebViewBridge.SyncCallback {

    final Navigator navigator;
    final String url;
    final RolloPackage.ResolvedRoute route;
    final Navigator targetNavigator;
    final Boolean animated;
    final Navigator.CompletionHandler completion;
    final int index;
    final String title;

    PushAction(Navigator navigator, String url, RolloPackage.ResolvedRoute route, Navigator targetNavigator, Boolean animated, Navigator.CompletionHandler completion, int index, String title) {
        this.navigator = navigator;
        this.url = url;
        this.route = route;
        this.targetNavigator = targetNavigator;
        this.animated = animated;
        this.completion = completion;
        this.index = index;
        this.title = title;
    }

    @Override
    public void onSynced() {
        HybridPageController controller = navigator
           .createController()
           .initWithPage(url, navigator.getState(), new PushCallback(this));
        controller.glue.listener = targetNavigator;
        // Line breaks are removed rather than replaced, and outer whitespace is then trimmed, so "
        // Cart\nItems " becomes "CartItems".
        if (title != null)
            controller.setTitle(title.replace("\n", "").trim());
        // Runs as soon as the controller is created, without waiting for PushCallback.
        navigator.onOperationEntered(controller, animated);
    }
}
