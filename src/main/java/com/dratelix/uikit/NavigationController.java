package com.dratelix.uikit;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Navigation Controller is useful for organizing view controllers in a hierarchy. When you
 * push a view controller into stack of controllers; the last item appears at top of the stack.
 * When a navigation controller pops its top item; view hierarchy below top view controller become
 * visible. Navigation Controller enables users to browse through content by moving forwards
 * and backwards within a navigation structure. Because of that what you start a new screen,
 * you push new view controllers into stack and when you go back;
 * you pop out a view controller hierarchy in stack.
 *
 * Please use NavigationController methods to navigate in controllers. Navigation controller manages its stack to navigate in hierarchy.
 */
public class NavigationController extends ViewController implements NavigationControllerDelegate {
    /**
     * The last element is the top and index 0 is the root.
     */
    private final ControllerStack controllerStack = new ControllerStack();
    /**
     * Set by the latest push or pop so callbacks can tell which controller is moving. The other
     * one is cleared.
     */
    protected ViewController pushingController;
    protected ViewController poppingController;

    /**
     * Starts as this controller, so the push and pop animations defined below are used.
     */
    private NavigationControllerDelegate viewDelegate = null;

    /**
     * Creates an navigation controller with passed container.
     * @param container container to be passed.
     */
    public NavigationController(ViewGroup container) {
        // Container views of pushed controllers are added to this group.
        Preconditions.checkNotNull(container, "container == null");
        viewDelegate = this;
        this.container = container;
    }

    @Override
    public NavigationControllerDelegate delegate() {
        return viewDelegate;
    }

    /**
     * This function runs when navigation controller pushes controller to stack.
     * @param controller controller instance to push.
     * @param animated true for animated false if not.
     * @param animateAppear true to call the appear callbacks directly on the delegate.
     */
    private void pushControllerInternal(final ViewController controller, final Boolean animated, Boolean animateAppear) {
        Preconditions.checkNotNull(controller, "controller == null");
        pushingController = controller;
        poppingController = null;
        // Must be read before the push. Afterwards getTopController returns the new controller.
        final ViewController topController = getTopController();

        controllerStack.push(controller);
        controller.setNavigationController(this);
        controller.setContext(container.getContext());
        controller.loadIfNeeded();
        container.addView(controller.container());

        if (null != topController) {
            if (null != topController.container()) {
                // The covered controller is only hidden. It stays in the stack and in the
                // container. When animated, dismissController also calls
                // triggerDidUnloadIfRequired on it.
                dismissController(topController, animated, null);
            }
        }
        // animateAppear is false for pushController, so appearance goes through listenAppear.
        // setRootController passes true, so the delegate is called directly.
        presentController(controller, animated, null, animateAppear);
    }

    @Override
    public void animatePush(final View view, final Runnable completion, Boolean entering) {
        // Entering uses the push-enter animation and leaving uses pop-exit. animatePop below pairs
        // pop-enter with push-exit.
        Animation animation;
        if (entering) {
            animation = AnimationUtils.loadAnimation(view.getContext(), R.animator.uikit_push_enter_anim);
        } else {
            animation = AnimationUtils.loadAnimation(view.getContext(), R.animator.uikit_pop_exit_anim);
        }
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (null != completion) {
                    completion.run();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animation);
    }

    @Override
    public void animatePop(final View view, final Runnable completion, Boolean entering) {
        Animation animation;
        if (entering) {
            animation = AnimationUtils.loadAnimation(view.getContext(), R.animator.uikit_pop_enter_anim);
        } else {
            animation = AnimationUtils.loadAnimation(view.getContext(), R.animator.uikit_push_exit_anim);
        }
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (null != completion) {
                    completion.run();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animation);
    }


    /**
     * Configure a View Controller view for dismiss and starts animation.
     *
     * @param animated  Animation value. True for animated false if not.
     * @param completion  Code block for after animation is complete.
     */

    private void concealController(final ViewController controller, final Boolean animated, final Runnable completion) {
        // Set before the disappear callbacks run.
        controller.isBeingDismissed = true;
        if (controller.canDisappear()) {
            controller.delegate().viewWillDisappear(controller, animated);
        }
        controller.listenDisappear(animated);

        Runnable disappeared = new Runnable() {
            @Override
            public void run() {
                if (null != controller.container()) {
                    controller.container().setVisibility(View.GONE);
                }

                // Only the animated path triggers didDisappear here. The plain path relies on
                // listenDisappear above.
                if (animated) {
                    controller.triggerDidDisappear(animated);
                }

                if (null != completion) {
                    completion.run();
                }
            }
        };
        // Leaving controller, with entering=false, gets the pop-exit animation.
        if (animated) {
            viewDelegate.animatePush(controller.container(), disappeared, false);
        } else {
            disappeared.run();
        }
    }

    /**
     * Configure a View Controller view for present and do animation if necessary.
     * @param controller Controller to be presented.
     * @param animated Animation value.
     * @param completion  Code block for after animation is complete.
     * @param animateAppear Animation value. True for animated false if not.
     */
    private void presentController(final ViewController controller, final Boolean animated, final Runnable completion, Boolean animateAppear) {
        // Exactly one of listenAppear or a direct viewWillAppear runs, never both.
        if (!animateAppear) {
            controller.listenAppear(animated);
        } else {
            controller.delegate().viewWillAppear(controller, animated);
        }
        // Visible before the animation starts so the entering animation can be seen.
        controller.container().setVisibility(View.VISIBLE);
        Runnable appeared = new Runnable() {
            @Override
            public void run() {
                controller.isBeingPresented = true;

                if (animated) {
                    controller.delegate().viewDidAppear(controller, animated);
                }

                if (null != completion) {
                    completion.run();
                }

            }
        };
        if (animated) {
            viewDelegate.animatePush(controller.container(), appeared, true);
        } else {
            // Unanimated with animateAppear false, neither appeared nor the completion runs here.
            if (animateAppear) {
                // Runs first so isBeingPresented is set before viewDidAppear.
                appeared.run();
                controller.delegate().viewDidAppear(controller, animated);
            }
        }
    }

    /**
     * Shows a View Controller view again and starts animation if necessary.
     *
     * @param animated  Animation value. True for animated false if not.
     * @param completion  Code block for after animation is complete.
     */
    private void revealController(final ViewController controller, final Boolean animated, final Runnable completion) {
        // A controller without a container is skipped, including its completion.
        if (null != controller.container()) {
            controller.listenAppear(animated);

            Runnable appeared = new Runnable() {
                @Override
                public void run() {
                    controller.isBeingPresented = true;

                    if (animated) {
                        controller.delegate().viewDidAppear(controller, animated);
                    }

                    if (null != completion) {
                        completion.run();
                    }

                }
            };

            controller.container().setVisibility(View.VISIBLE);
            if (animated) {
                viewDelegate.animatePop(controller.container(), appeared, true);
            } else {
                appeared.run();
            }
        }
    }

    /**
     * Configure a View Controller view for dismiss and starts animation.
     *
     * @param animated  Animation value. True for animated false if not.
     * @param completion  Code block for after animation is complete.
     */

    private void dismissController(final ViewController controller, final Boolean animated, final Runnable completion) {
        controller.listenDisappear(animated);

        Runnable disappeared = new Runnable() {
            @Override
            public void run() {
                // Assumes a non-null container. concealController checks for null first.
                controller.container().setVisibility(View.GONE);
                controller.isBeingDismissed = true;

                if (animated) {
                    controller.triggerDidDisappear(animated);
                    controller.triggerDidUnloadIfRequired();
                }

                if (null != completion) {
                    completion.run();
                }
            }
        };
        if (animated) {
            // The covered controller, with entering=false, gets the push-exit animation.
            viewDelegate.animatePop(controller.container(), disappeared, false);
        } else {
            disappeared.run();
        }
    }

    /**
     * Pops top view controller on navigation stack and unloads its view.
     * @param animated Animation value. True for animated false if not.
     * @param visibilityTransition True to keep the root controller and reveal the controller below the popped one.
     * @return Returns popped view controller.
     */
    public ViewController popControllerInternal(Boolean animated, final Boolean visibilityTransition) {
        // With visibilityTransition the root is kept, so a single controller returns null.
        // setRootController passes false to empty the stack.
        if (visibilityTransition && controllerStack.size() <= 1) {
            return null;
        }
        if (controllerStack.size() < 1)
            return null;
        final ViewController top = getTopController();
        pushingController = null;
        poppingController = top;

        // Removed before concealing so the reveal below sees the new top. The container leaves the
        // view group only when concealment completes, after the animation if animated.
        controllerStack.remove(top);
        top.isUnloading = true;
        concealController(top, animated, new Runnable() {
            @Override
            public void run() {
                // This can run after the animation ends, so both views are checked again.
                if (null != container && null != top.container()) {
                    container.removeView(top.container());
                }
            }
        });

        // setRootController passes false so controllers below are not revealed while the stack is
        // cleared.
        if (visibilityTransition) {
            ViewController reveal = getTopController();
            if (null != reveal && null != reveal.container()) {
                revealController(reveal, animated, null);
            }
        }
        return top;
    }

    /**
     * Pops top view controller on navigation stack.
     * @return Popped view controller.
     */
    public ViewController popController() {
        return popControllerAnimated(true);
    }

    /**
     * Pops top view controller on navigation stack.
     * @return Popped view controller.
     */
    public ViewController popControllerAnimated(Boolean animated) {
        return popControllerInternal(animated, true);
    }

    /**
     * Pushes controller to navigation stack with given animation value.
     * @param controller Controller to push.
     * @param animated Animation value. True for animated false if not.
     */
    public void pushController(ViewController controller, Boolean animated) {
        pushControllerInternal(controller, animated, false);
    }

    /**
     * Sets root controller.
     * @param controller Controller to be set.
     */
    public void setRootController(ViewController controller) {
        while (!controllerStack.isEmpty()) {
            // Unanimated conceal runs its completion at once, so each container is removed before
            // the next pop.
            popControllerInternal(false, false);
        }
        if (null != controller) {
            // animateAppear=true calls the appear callbacks directly, without animation.
            pushControllerInternal(controller, false, true);
        }
    }

    /**
     *
     * Gets the view controller on the bottom of the stack.
     * @return Returns bottom root view controller
     */
    public ViewController getRootController() {
        if (controllerStack.size() == 0)
            return null;
        return controllerStack.get(0);
    }

    /**
     * Gets the view controller on the top of the stack.
     * @return Returns top view controller.
     */
    public ViewController getTopController() {
        if (controllerStack.size() == 0)
            return null;
        return controllerStack.get(controllerStack.size() - 1);
    }

    @Override
    public void viewDidAppear(ViewController controller, Boolean animated) {
        super.viewDidAppear(controller, animated);
        // Forwards the appear event to the current top controller.
        ViewController top = this.getTopController();
        if (null != top) {
            top.viewDidAppear(top, animated);
        }
    }

    @Override
    public void viewDidDisappear(ViewController controller, Boolean animated) {
        super.viewDidDisappear(controller, animated);
    }

    /**
     * Pops controllers in stack to the controller by putting it on the top of controller stack.
     * @param controller Controller to pop.
     * @param animated Animation value. True for animated false if not.
     * @return Returns the view controllers that are popped,
     */
    public ArrayList<ViewController> popToController(ViewController controller, Boolean animated) {
        int idx = controllerStack.indexOf(controller);
        // Returns null when the target is already on top (so also when only one controller is
        // stacked) or is not in the stack.
        if (idx == controllerStack.size() - 1 || idx == -1)
            return null;

        final ViewController top = getTopController();
        pushingController = null;
        ArrayList<ViewController> popped = new ArrayList<>();
        popped.add(top);
        if (controllerStack.size() > 2) {
            // The top is left to the animated conceal below.
            for (int i = controllerStack.size() - 2; i > idx; i--) {
                ViewController subItem = controllerStack.get(i);
                controllerStack.remove(i);
                poppingController = subItem;
                subItem.isUnloading = true;
                concealController(subItem, false, null);
                popped.add(subItem);
                container.removeView(subItem.container());

            }
        }
        controllerStack.remove(top);
        poppingController = top;
        top.isUnloading = true;
        concealController(top, animated, new Runnable() {
            @Override
            public void run() {
                container.removeView(top.container());
            }
        });
        // The revealed controller gets the same animation flag as the popped top.
        ViewController reveal = getTopController();
        if (null != reveal) {
            revealController(reveal, animated, null);
        }

        return popped;
    }

    @Override
    public NavigationBar navigationBar() {
        // Delegates to the top controller. Returns null on an empty stack.
        if (controllerStack.size() == 0)
            return null;

        return getTopController().navigationBar();
    }

    @Override
    public NavigationItem navigationItem() {
        if (controllerStack.size() == 0)
            return null;

        return getTopController().navigationItem();
    }

    @Override
    public void viewWillAppear(ViewController controller, Boolean animated) {
        super.viewWillAppear(controller, animated);
        ViewController top = getTopController();
        if (null != top && top.canAppear()) {
            top.viewWillAppear(top, animated);
        }
    }

    @Override
    public void viewWillDisappear(ViewController controller, Boolean animated) {
        super.viewWillDisappear(controller, animated);
        ViewController top = getTopController();
        if (null != top && top.canDisappear()) {
            top.viewWillDisappear(top, animated);
        }
    }

    /**
     * No-op. The container comes from the constructor.
     */
    @Override
    public void loadIfNeeded() {

    }

    /**
     * Returns all stacked controllers.
     * @return List of controllers in stack.
     */
    public List<ViewController> getControllers() {
        // Returns the live stack. Changes through it alter navigation without callbacks.
        return controllerStack;
    }

    /**
     * Replaces the stack without animations or appear/disappear callbacks. The list's first
     * element becomes the root.
     */
    public void setControllers(List<ViewController> controllers) {
        for (int i = 0; i < controllerStack.size(); i++) {
            ViewController controller = controllerStack.elementAt(i);
            // Dropped controllers lose their view. Kept ones are detached from any other parent
            // here and added to the container below.
            if (controllers.indexOf(controller) == -1)
                container.removeView(controller.container());
            else {
                if (null != controller.container.getParent() && controller.container.getParent() != container)
                    ((ViewGroup) controller.container.getParent()).removeView(controller.container);
            }
        }
        controllerStack.clear();
        for (int i = 0; i < controllers.size(); i++) {
            ViewController controller = controllers.get(i);
            controllerStack.push(controller);
            // A controller whose view is not in the container is set up as a push does; only the
            // last one is left visible.
            if (null == controller.container() || controller.container().getParent() != container) {
                controller.setNavigationController(this);
                controller.setContext(container.getContext());
                controller.loadIfNeeded();
                if (null != controller.container().getParent())
                    ((ViewGroup) controller.container().getParent()).removeView(controller.container());
                controller.container().setVisibility(i == controllers.size() - 1 ? View.VISIBLE : View.GONE);
                container.addView(controller.container());
            }
        }
    }
}
