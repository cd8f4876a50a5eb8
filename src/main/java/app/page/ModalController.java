/*
 * Navigator shown as a bottom sheet over a dimmed backdrop. Its factory sets the container to the
 * given height, pins it to the parent's bottom and paints it white, and viewWillAppear tints the
 * container's parent semi-transparent black. Dismissal goes through dismissModal: it first syncs
 * the current page's bridge context, then pushes context on the parent navigator's current page
 * and triggers "ui.modalDismiss" there with this page's name, and only after that animates out and
 * resets. A failed navigation runs the same dismissal when the current page has a bridge.
 */
package app.page;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dratelix.rollo.ui.ControllerRegistry;
import com.dratelix.rollo.ui.HybridPageController;
import com.dratelix.rollo.ui.Navigator;
import com.dratelix.uikit.ViewController;

import app.datepicker.WebViewBridge;

import java.util.HashMap;

public class ModalController extends Navigator implements DismissibleScreen {


    protected ModalController(ViewGroup container) {
        super(container);
    }

    @Override
    protected String resolveControllerClass(String className) {
        return ControllerRegistry.lookupControllerClass(className);
    }

    /**
     * White is reapplied to the bar after the base handling on every page entry, not only at load.
     */
    @Override
    public void onOperationEntered(HybridPageController operationController, Boolean animated) {
        super.onOperationEntered(operationController, animated);
        navigationBar().setBackgroundColor(Color.WHITE);
    }

    @Override
    public void onNavigationFailed() {
        super.onNavigationFailed();
        // Guards the call because dismissModal reads the current page's glue without checking it.
        if (currentOperation() != null && currentOperation().glue != null) {
            dismissModal(null);
        }
    }

    /**
     * The parent navigator's current page must also have a bridge; callback may be null and, when
     * given, runs only after the animated dismiss and reset have finished.
     */
    public void dismissModal(final DismissCallback callback) {
        // sync the page context before dismissing
        WebViewBridge bridge = currentOperation().glue;
        bridge.syncContext(new WebViewBridge.SyncCallback() {
            @Override
            public void onSynced() {
                // trigger modal dismiss event
                Navigator parentController = getParent();
                // Runs only once this page's context sync completes, so the parent page receives
                // the event after the modal's state has been synced.
                parentController.currentOperation().glue.pushContext();
                HashMap params = new HashMap();
                // The event payload has a single key "p" holding the modal's current page name.
                params.put("p", currentOperation().pageName());
                parentController.currentOperation().glue.trigger("ui.modalDismiss", params);
                dismissViewControllerAnimated(true, new DismissCallback() {
                    @Override
                    public void onDismissed() {
                        // reset runs after the view is gone and before the caller's callback, so
                        // the callback sees a reset navigator.
                        reset();
                        if (callback != null) {
                            callback.onDismissed();
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns true, so the modal is disposed once dismissed rather than kept.
     */
    @Override
    public Boolean disposeOnDismissed() {
        return true;
    }

    @Override
    public void viewDidLoad() {
        super.viewDidLoad();
        //set white bg color
        navigationBar().setBackgroundColor(Color.WHITE);
    }

    @Override
    public void viewWillAppear(ViewController viewController, Boolean animated) {
        super.viewWillAppear(viewController, animated);
        // The container must sit directly inside a RelativeLayout, or the cast fails; alpha 125 of
        // 255 gives roughly 49% black over the content underneath.
        RelativeLayout view = (RelativeLayout) container().getParent();
        view.setBackgroundColor(Color.argb(125, 0, 0, 0));
    }

    public static class ModalControllerFactory extends Navigator.NavigatorBuilder<ModalController> {

        public ModalControllerFactory(ViewGroup container, int height) {

            // height is passed straight to LayoutParams, so it is in pixels; the width fills the
            // parent.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            container.setLayoutParams(params);
            container.setBackgroundColor(Color.WHITE);

            navigator = new ModalController(container);
        }

    }
}
