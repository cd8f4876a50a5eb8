/*
 * Navigator for the notifications screen. sharedInstance builds a fresh navigator on each call,
 * rooted at "/notifications" with the "app.main" operations manifest and a localized title. It
 * then detaches the container so the caller can attach it to a new parent. Pages are
 * NotificationsViewController instances, and the navigator reports itself as a child and as
 * disposable on dismissal.
 */
package com.dratelix.ikea.com.dratelix.ikea.navigation;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dratelix.ikea.activity.RootActivity;
import com.dratelix.ikea.controller.NotificationsViewController;
import com.dratelix.ikea.util.Lang;
import com.dratelix.rollo.RolloManager;
import com.dratelix.rollo.ui.RolloNavigationController;
import com.dratelix.rollo.ui.RolloOperationContext;
import com.dratelix.rollo.ui.RolloOperationController;

import java.util.HashMap;

public class NotificationNavigator extends BaseNavigationController implements ChildNavigator {


    protected NotificationNavigator(ViewGroup container) {
        super(container);
    }

    /**
     * Holds only the navigator from the latest sharedInstance call; it is overwritten before being
     * read.
     */
    private static NotificationNavigator INSTANCE;
    public static NotificationNavigator sharedInstance() {
        RelativeLayout layout = new RelativeLayout(RootActivity.getInstance());
        RolloOperationContext ctx = new RolloOperationContext.Builder().buildWithManifest((HashMap<String, Object>) RolloManager.getInstance().operations().get("app.main"));
        INSTANCE = new Builder(layout).buildWithRootUrl("/notifications", ctx, Lang.value("{@ label.menu.notifications @}"));

        // Detach the container so it can be attached to a new parent
        if (INSTANCE.container().getParent() != null)
            ((ViewGroup)INSTANCE.container().getParent()).removeView(INSTANCE.container());

        return INSTANCE;
    }

    /**
     * Private, so within this file only sharedInstance builds through it.
     */
    private static class Builder extends RolloNavigationController.Builder<NotificationNavigator> {

        public Builder(ViewGroup container) {
            super();
            this._navigationController = new NotificationNavigator(container);
        }
    }

    @Override
    public Boolean disposeOnDismissed() {
        return true;
    }
    @Override
    protected Boolean isChild() {
        return true;
    }

    @Override
    public RolloOperationController builderForOperationController() {
        return new NotificationsViewController();
    }
}
