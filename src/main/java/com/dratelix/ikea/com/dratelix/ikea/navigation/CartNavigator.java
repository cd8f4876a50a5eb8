/*
 * Navigation stack for the cart screen. Every page it builds is a CartViewController, and each
 * appearance repaints the bar with the two colour fields. returnLastNativeView dismisses the stack
 * through owner and then rewinds it to its first page.
 */
package com.dratelix.ikea.com.dratelix.ikea.navigation;

import android.view.ViewGroup;

import com.dratelix.ikea.controller.CartViewController;
import com.dratelix.mostar.MRNotification;
import com.dratelix.rollo.ui.RolloNavigationController;
import com.dratelix.rollo.ui.RolloOperationController;
import com.dratelix.uikit.ViewController;

public class CartNavigator extends BaseNavigationController implements ChildNavigator {



    public CartNavigator(ViewGroup container) {
        super(container);
    }

    @Override
    public RolloOperationController builderForOperationController() {
        return new CartViewController();
    }

    /**
     * Must be set before returnLastNativeView runs, because that method calls dismiss on it
     * directly; this instance field, not the interface constant, is what the class's code reads.
     */
    public BaseNavigationController owner;
    /**
     * Both colours are plain ints that stay 0 until assigned and are reapplied on every
     * viewWillAppear.
     */
    public int foregroundColor;
    public int navBarBackgroundColor;

    public static class Builder extends RolloNavigationController.Builder<CartNavigator> {


        public Builder(ViewGroup container) {
            super();
            this._navigationController = new CartNavigator(container);
        }

    }

    @Override
    public void viewWillAppear(ViewController viewController,Boolean isBack) {
        super.viewWillAppear(viewController,isBack);
        setNavBarBackgroundColorWithForegroundColor(navBarBackgroundColor,foregroundColor);
    }


    @Override
    protected Boolean isChild() {
        return true;
    }

    @Override
    public Boolean disposeOnDismissed() {
        // Returns false, unlike ModalViewController and NotificationNavigator; ListNavigator
        // inherits this answer.
        return false;
    }

    @Override
    public void returnLastNativeView() {
        // Dismiss through the owner, then reset this navigator to its first page
        owner.dismissViewControllerAnimated(true, new CompletionHandler() {
            @Override
            public void onComplete() {
                // The "cartNavigator.dismiss" notice goes out only when the stack is non-empty and
                // its top page is a RolloOperationController; the rewind to page 0 runs either
                // way.
                if (viewControllers().size() > 0 && viewController() instanceof RolloOperationController) {
                    MRNotification.getInstance().notifyTarget("cartNavigator.dismiss", null, null);
                }
                popToPageIndex(0);
            }
        });
    }
}
