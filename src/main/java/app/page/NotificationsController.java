/*
 * Standalone shopping navigator for the notifications page, disposed when dismissed.
 * getNotificationsController builds a new instance on every call from the "app.main" package's
 * route parameters and a localized title, keeps it in a static field, and detaches its container
 * from any parent so the caller can attach it. The instance's root page is the notifications view
 * created by createDefaultOperation.
 */
package app.page;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.common.LocalizedStrings;
import app.router.RolloPackage;

import com.dratelix.ikea.activity.RootActivity;
import com.dratelix.ikea.controller.NotificationsViewController;
import com.dratelix.rollo.ui.HybridPageController;
import com.dratelix.rollo.ui.RouteState;

import java.util.HashMap;

public class NotificationsController extends ShoppingController implements DismissibleScreen {

    private static class NotificationsControllerFactory extends NavigatorBuilder<NotificationsController> {

        public NotificationsControllerFactory(ViewGroup container) {
            super();
            navigator = new NotificationsController(container);
        }

    }

    /**
     * Overwritten by every getNotificationsController call; no call returns an earlier instance.
     */
    private static NotificationsController sharedInstance = null;

    protected NotificationsController(ViewGroup container) {
        super(container);
    }

    @Override
    protected Boolean isStandalone() {
        return true;
    }

    @Override
    public Boolean disposeOnDismissed() {
        return true;
    }

    public static NotificationsController getNotificationsController() {

        // The container is created against the top activity, which must exist at call time.
        RelativeLayout r = new RelativeLayout(RootActivity.getTopInstance());
        // The "app.main" package entry must be a HashMap of route parameters, as it is cast.
        HashMap params = (HashMap) RolloPackage.getInstance().getPackages().get("app.main");
        RouteState route = new RouteState.RouteStateFactory().fromParams(params);

        NotificationsControllerFactory fac = new NotificationsControllerFactory(r);
        sharedInstance = fac.buildFromUrl("/notifications", route, LocalizedStrings.localize("{@ label.menu.notifications @}"));
        // Android refuses to add a view that already has a parent, so the container is detached
        // here before it is returned.
        if(sharedInstance.container().getParent() != null){
            ViewGroup parent = (ViewGroup) sharedInstance.container().getParent();
            parent.removeView(sharedInstance.container());
        }
        return sharedInstance;
    }

    @Override
    public HybridPageController createDefaultOperation() {
        return new NotificationsViewController();
    }

}
