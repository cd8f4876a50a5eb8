/*
 * Navigator for user-account operations, shown over the root activity's presentation view. Each
 * operation controller it builds is a UserOperationController, returning to native UI dismisses
 * that presentation, and it asks not to be disposed when dismissed so it can be shown again.
 * Because it implements ChildNavigator, its base class gives it no floating button and no cart or
 * list navigators.
 */
package com.dratelix.ikea.com.dratelix.ikea.navigation;

import android.view.ViewGroup;

import com.dratelix.ikea.activity.RootActivity;
import com.dratelix.ikea.controller.UserOperationController;
import com.dratelix.rollo.ui.RolloNavigationController;
import com.dratelix.rollo.ui.RolloOperationController;

/**
 * User operations are managed with this controller.
 */

public class AuthNavigator extends BaseNavigationController implements ChildNavigator {


    /**
     * Construction goes only through Builder.
     */
    private AuthNavigator(ViewGroup containerView) {

        super(containerView);
    }

    // region Protected Methods
    @Override
    public RolloOperationController builderForOperationController() {
        return new UserOperationController();
    }

    // endregion

    @Override
    public void returnLastNativeView() {
        RootActivity.getInstance().presentationView().dismissViewControllerAnimated(true, null);
    }

    /**
     * Do not dispose view controller on dismiss
     */
    @Override
    public Boolean disposeOnDismissed() {
        return false;
    }



    /**
     * Builder class for AuthNavigation Controller
     */
    public static class Builder extends RolloNavigationController.Builder<AuthNavigator> {

        public Builder(ViewGroup containerView) {
            super();
            _navigationController = new AuthNavigator(containerView);
        }
    }

}
