/*
 * Standalone shopping navigator that a parent ShoppingController builds, caches and presents
 * modally for the cart. Its root page comes from createDefaultOperation, and its bar colours come
 * from two fields the parent fills in right after building it. Because disposeOnDismissed returns
 * false, it is not disposed when dismissed, so the parent's cached instance can be presented
 * again. When navigation fails, the parent dismisses it and its stack is popped back to the first
 * page.
 */
package app.page;

import android.view.ViewGroup;

import com.dratelix.ikea.controller.CartViewController;
import com.dratelix.rollo.ui.HybridPageController;
import com.dratelix.uikit.ViewController;

import app.datepicker.EventBus;

public class CartController extends ShoppingController implements DismissibleScreen {

    /**
     * Bar background and tint reapplied in every viewWillAppear; both stay 0 until the creator
     * sets them.
     */
    public int navigationColor;
    public int tintColor;
    /**
     * Must be set before navigation can fail, because onNavigationFailed dereferences it without a
     * check.
     */
    public ShoppingController parentController;

    public CartController(ViewGroup container) {
        super(container);
    }

    @Override
    protected Boolean isStandalone() {
        return true;
    }

    @Override
    public Boolean disposeOnDismissed() {
        return false;
    }

    @Override
    public void viewWillAppear(ViewController viewController, Boolean animated) {
        super.viewWillAppear(viewController, animated);
        setNavigationColors(navigationColor, tintColor);
    }

    @Override
    public HybridPageController createDefaultOperation() {
        return new CartViewController();
    }

    @Override
    public void onNavigationFailed() {
        parentController.dismissViewControllerAnimated(true, new ViewController.DismissCallback() {
            @Override
            public void onDismissed() {
                // The dismiss event is sent only when the stack is non-empty and a hybrid page is
                // on top; the pop to index 0 runs in every case once the parent's dismissal
                // completes.
                if(CartController.this.getControllers().size()>0 && CartController.this.getTopController() instanceof HybridPageController){
                    EventBus.getInstance().notifyEvent("cartNavigator.dismiss", null,null);
                }
                popToOperationAt(0);
            }
        });
    }

    public static class CartControllerFactory extends NavigatorBuilder<CartController> {

        public CartControllerFactory(ViewGroup container) {
            super();
            navigator = new CartController(container);
        }

    }
}
