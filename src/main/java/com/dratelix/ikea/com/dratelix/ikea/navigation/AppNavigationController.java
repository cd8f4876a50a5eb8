package com.dratelix.ikea.com.dratelix.ikea.navigation;

import android.view.ViewGroup;

import com.dratelix.mostar.MRNotification;
import com.dratelix.rollo.ui.RolloNavigationController;
import com.dratelix.uikit.ViewController;

import java.util.HashMap;

/**
 * <p/>
 * Parent Navigation Controller class for opening other navigation controller and doing transitions between them.
 */
public class AppNavigationController extends BaseNavigationController {

    /**
     * Registered when the field is initialised, so the listener is active from construction until
     * viewWillDispose removes it.
     */
    private MRNotification.MRNotificationBlock rootNativeViewBlock = MRNotification.getInstance().listenNotification("ui.returnToRootNativeView", new MRNotification.MRNotificationBlock() {
        @Override
        public void onBlock(final HashMap<String, Object> o) {

            // protection
            if (AppNavigationController.this.viewControllers() == null)
                return;

            // destroy all rolloOperation
            for (ViewController viewController : AppNavigationController.this.viewControllers()) {

                // Every stacked controller is dismissed first. Then presented navigators are
                // dismissed, and the stack pops back to page index 1.
                viewController.dismissViewController();
            }

            // close all rolloNavigation Controller
            AppNavigationController.this.dismissViewControllerAnimated(true);

            // pop back to page index 1
            AppNavigationController.this.popToPageIndex(1, true);
        }
    });

    // region Life Cycle
    protected AppNavigationController(ViewGroup containerView) {
        super(containerView);
    }

    // endregion

    // region ViewController Life Cycle

    @Override
    public void viewWillDispose() {
        super.viewWillDispose();
        // The block holds a reference to this controller, so it must be unlistened when the
        // controller is disposed.
        MRNotification.getInstance().unlistenNotification(rootNativeViewBlock);
    }

    // endregion

    public static class Builder extends RolloNavigationController.Builder<AppNavigationController> {
        public Builder(ViewGroup containerView) {
            _navigationController = new AppNavigationController(containerView);
        }
    }
}
