/*
 * Finishes a push once the new page is ready. It merges the route's context into the shared route
 * state, pushes the controller, and runs the completion and the pushed hook. For a non-zero index
 * it then trims the stack below the new page.
 */
package com.dratelix.rollo.ui;

import com.dratelix.uikit.ViewController;

import java.util.ArrayList;
import java.util.List;

class PushCallback implements HybridPageController.ViewReadyListener {

    final PushAction pushAction;

    PushCallback(PushAction pushAction) {
        this.pushAction = pushAction;
    }

    @Override
    public void onReady(HybridPageController controller) {
        PushAction action = this.pushAction;
        if (action.route != null && action.route.entry != null && action.route.entry.context != null) {
            action.navigator.getState().getContext().putAll(action.route.entry.context);
        }
        controller.routeMatching = action.route;
        action.targetNavigator.pushController(controller, action.animated);
        if (action.completion != null) action.completion.onComplete();
        action.navigator.onOperationPushed(controller, action.animated);
        // The index sets how many controllers remain, the new one included. A negative index
        // counts back from the stack size and is raised to 1 if the result is 0 or less. A
        // positive index at or above the size leaves the stack unchanged.
        int index = action.index;
        if (index != 0) {
            if (index > 0) {
                if (index >= action.navigator.getControllers().size())
                    return;
            } else if (index < 0) {
                index += action.navigator.getControllers().size();
                if (index <= 0) index = 1;
            }
            // With five controllers, index 2 gives start 1 and len 3, so entries 1 to 3 are
            // disposed and the stack becomes entry 0 plus the new controller. Index -2 becomes 3,
            // which keeps entries 0 and 1.
            int start = index - 1;
            int len = action.navigator.getControllers().size() - index;
            List<ViewController> eliminatedOperations = new ArrayList<ViewController>(len);
            eliminatedOperations.addAll(action.navigator.getControllers().subList(start, start + len));
            List<ViewController> newList = new ArrayList<ViewController>(index);
            newList.addAll(action.navigator.getControllers().subList(0, start));
            newList.add(controller);

            if (eliminatedOperations.size() > 0) {
                for (int i = 0; i < eliminatedOperations.size(); i++) {
                    ViewController vc = eliminatedOperations.get(i);
                    if (vc instanceof HybridPageController) {
                        ((HybridPageController) vc).dispose();
                    }
                }
            }
            if (newList.size() > 0) {
                action.navigator.setControllers(newList);
            }
        }
    }
}
