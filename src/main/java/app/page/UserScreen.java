/*
 * Standalone shopping navigator whose root page is a user operation, built only through its
 * factory because the constructor is private. It is not disposed when dismissed, and a failed
 * navigation dismisses the root activity's overlay controller instead of popping its own stack.
 */
package app.page;

import android.view.ViewGroup;

import com.dratelix.ikea.activity.RootActivity;
import com.dratelix.ikea.controller.UserOperationController;
import com.dratelix.rollo.ui.HybridPageController;

public class UserScreen extends ShoppingController implements DismissibleScreen {

    private UserScreen(ViewGroup container) {
        super(container);
    }

    @Override
    public Boolean disposeOnDismissed() {
        return false;
    }

    @Override
    public HybridPageController createDefaultOperation() {
        return new UserOperationController();
    }

    @Override
    public void onNavigationFailed() {
        RootActivity.getTopInstance().getOverlayController().dismissViewControllerAnimated(true, null);
    }

    public static class UserScreenFactory extends NavigatorBuilder<UserScreen> {
		
		public UserScreenFactory(ViewGroup container) {
			super();
			navigator = new UserScreen(container);
		}
		
	}
}
