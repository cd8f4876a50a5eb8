/*
 * Bottom-sheet navigator shown over a dimmed backdrop. The Builder pins the container to the
 * bottom of a RelativeLayout at a fixed height, viewWillAppear tints the parent layout, and the
 * bar stays white through loads and pushes. Closing resyncs the top page's glue and syncs the
 * parent's page. It then sends the parent a "ui.modalDismiss" event naming the closed page,
 * dismisses with animation and empties the stack.
 */
package com.dratelix.ikea.com.dratelix.ikea.navigation;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dratelix.mostar.MRGlue;
import com.dratelix.rollo.ui.RolloNavigationController;
import com.dratelix.rollo.ui.RolloOperationController;
import com.dratelix.rollo.ui.RolloRouteMatcher;
import com.dratelix.uikit.ViewController;

import java.util.HashMap;

public class ModalViewController extends RolloNavigationController implements ChildNavigator {

    protected ModalViewController(ViewGroup container) {
        super(container);

    }

    @Override
    protected String getMapperClassPath(String operationName) {
        return RolloRouteMatcher.getMatchedClassPath(operationName);
    }

    public static class Builder extends RolloNavigationController.Builder<ModalViewController> {


        public Builder(ViewGroup container, int height) {
            super();
            // The container must sit inside a RelativeLayout for these params to apply; a height
            // of 600, for example, gives a full-width, 600-pixel panel pinned to the bottom edge.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    height);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            container.setLayoutParams(lp);
            container.setBackgroundColor(Color.WHITE);
            _navigationController = new ModalViewController(container);

        }
    }

    @Override
    public void viewDidLoad() {
        super.viewDidLoad();
        this.navigationBar().setBackgroundColor(Color.WHITE);

    }

    @Override
    public void viewWillAppear(ViewController viewController, Boolean isBack) {
        // The container's parent must be a RelativeLayout, or the cast below throws; alpha 125 of
        // 255 makes the backdrop roughly half-opaque black.
        super.viewWillAppear(viewController, isBack);
        // Dim the area behind the modal
        ((RelativeLayout)this.container().getParent()).setBackgroundColor(Color.argb(125, 0, 0, 0));
    }

    @Override
    public void operationWillPush(RolloOperationController operation, Boolean animated) {
        super.operationWillPush(operation, animated);
        // Runs after the base push handling, so each pushed page ends with a white bar.
        this.navigationBar().setBackgroundColor(Color.WHITE);
    }

    @Override
    public void returnLastNativeView() {
        super.returnLastNativeView();
        // The dismissal runs, with no completion handler, only when a current page with glue
        // exists; otherwise only the base behaviour happens.
        if (currentOperation() != null && currentOperation().glue != null)
            returnLastNativeViewWithCompletion(null);
    }


    public void returnLastNativeViewWithCompletion(final CompletionHandler completionHandler) {
        this.currentOperation().glue.resyncContext(new MRGlue.MRSynchronization() {
            @Override
            public void onSync() {
                // Inside the sync callback, parent() and its current operation's glue must both be
                // non-null.
                parent().currentOperation().glue.syncContext();
                HashMap<String, Object> dismissData = new HashMap<>();
                // Key "p" carries the modal's own top page name, read before the stack is cleared.
                dismissData.put("p", currentOperation().pageName());
                parent().currentOperation().glue.triggerEvent("ui.modalDismiss", dismissData);
                ModalViewController.this.dismissViewControllerAnimated(true, new CompletionHandler() {
                    @Override
                    public void onComplete() {
                        // The stack is emptied only after the dismiss animation ends, so the page
                        // stays in place while it animates.
                        ModalViewController.this.removeAllOperations();
                        if (completionHandler != null)
                            completionHandler.onComplete();
                    }
                });

            }
        });
    }

    @Override
    public Boolean disposeOnDismissed() {
        return true;
    }
}
