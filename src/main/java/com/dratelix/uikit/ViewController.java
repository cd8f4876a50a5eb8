/*
 * Builds one screen unit and runs its lifecycle: a root container holding a navigation bar area
 * and a content area, callbacks routed through a delegate, and modal showing of another controller
 * on top. loadIfNeeded must run first: it builds the views once, then the bar, then calls
 * viewDidLoad. Appearing is detected by a one-shot layout listener (listenAppear, then
 * triggerAppearOnce), and disappearing by a one-shot detach listener (listenDisappear, then
 * triggerDisappearOnce), each posted to the main looper. The flags isBeingPresented,
 * isBeingDismissed, isDismissed, isUnloading and isUnloaded track progress, and a dismissed
 * controller that asks for disposal is unloaded and destroyed. presentViewController links two
 * controllers both ways over a full-size layer, and dismissViewControllerAnimated follows the
 * back-links to the first controller that was not itself shown before removing the controller it
 * shows.
 */
package com.dratelix.uikit;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import java.util.List;

public class ViewController implements ViewControllerDelegate {
    /**
     * Run once a present or dismiss has finished; the present and dismiss calls accept it as null.
     */
    public static interface CompletionHandler {
        public void onComplete();
    }

    /** The completion under the name the screens use: onDismissed runs as onComplete. */
    public static abstract class DismissCallback implements CompletionHandler {
        public abstract void onDismissed();

        public void onComplete() {
            onDismissed();
        }
    }

    public ViewController() {
        this.isUnloading   = false;
        this.isDismissed   = false;
        this._appearTriggered  = null;
        this.isUnloaded = false;
        this._detachTriggered = null;
    }

    /**
     * Full-size layer added over container while another controller is shown modally; null when
     * nothing is shown.
     */
    private RelativeLayout presentationContainer;
    /**
     * Holds the controller this one put on screen through presentViewController, not the one that
     * showed this.
     */
    private ViewController _presentingViewController;
    /**
     * Back-link set on a shown controller, pointing to the controller that showed it; dismiss
     * calls follow it upward.
     */
    private ViewController _presentedViewController;

    private Context context;
    private String _title;
    /**
     * Makes loadIfNeeded build the views only on its first call.
     */
    private Boolean _loaded = false;
    ViewGroup container = null;

    /**
     * Defaults to this, so the empty lifecycle methods and the animation methods of this class are
     * used unless setDelegate installs another delegate.
     */
    private ViewControllerDelegate _delegate = this;
    private NavigationController _navigationController = null;
    RelativeLayout _navigationBarContainer;
    Boolean _navigationBarHidden = false;
    ViewGroup _contentContainer;
    NavigationBar _navigationBar;
    NavigationItem _navigationItem;

    /**
     * isBeingPresented and isBeingDismissed mark a transition in progress, isDismissed stops a
     * second did-disappear, and isUnloading asks for an unload once dismissed.
     */
    Boolean isBeingPresented = false;
    Boolean isBeingDismissed = false;
    Boolean isUnloading      = false;
    Boolean isDismissed      = false;

    /**
     * Non-null while a one-shot appear listener is registered on container.
     */
    View.OnLayoutChangeListener _appearTriggered = null;
    private Boolean isUnloaded      = false;
    /**
     * Non-null while a one-shot detach listener is registered on container.
     */
    View.OnAttachStateChangeListener _detachTriggered = null;

    /**
     * Generated once per process so RelativeLayout rules such as BELOW can refer to these
     * containers by id.
     */
    public static final int VIEW_NAV_CONTAINER_ID           = View.generateViewId();
    public static final int VIEW_CONTENT_CONTAINER_ID       = View.generateViewId();
    public static final int VIEW_PRESENTATION_CONTAINER_ID  = View.generateViewId();

    public Boolean isNavigationBarHidden() {
        return _navigationBarHidden;
    }

    /**
     * Needs loadIfNeeded first, because _contentContainer is used without a null check; the bar is
     * hidden or shown and the content area's top or bottom anchoring rule is swapped.
     */
    public void setNavigationBarHidden(Boolean value) {
        _navigationBarHidden = value;

        RelativeLayout.LayoutParams _params = (RelativeLayout.LayoutParams) _contentContainer.getLayoutParams();

        if(_navigationBarHidden)  {
            if(_navigationBar != null) {
                _navigationBar.setVisibility(View.GONE);
            }

            _params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            _params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else {
            if(null != _navigationBar) {
                _navigationBar.setVisibility(View.VISIBLE);
            }

            _params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            _params.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
        }
    }

    public RelativeLayout navigationBarContainer() {
        return this._navigationBarContainer;
    }

    public ViewGroup contentContainer() {
        return this._contentContainer;
    }

    /**
     * Text replaces any custom title view; before the bar exists only the field is stored.
     */
    public void setTitle(String value) {
        _title = value;

        if(_navigationBar != null) {
            _navigationBar.hideTitleView();
            _navigationBar.getTitleTextView().setText(_title);
            _navigationBar.showTitleText();
        }
    }

    public String getTitle() {
        return _title;
    }

    public View getTitleView() {
        if(_navigationBar != null) {
            return _navigationBar.getTitleView();
        }

        return null;
    }

    /**
     * Has no effect when the bar is not built yet.
     */
    public void setTitleView(View view) {
        if(_navigationBar != null) {
            _navigationBar.hideTitleText();
            _navigationBar.setTitleView(view);
            _navigationBar.showTitleView();
        }
    }

    public void setDelegate(ViewControllerDelegate value) {
        // A null delegate falls back to this, so delegate() never returns null.
        if(value == null) {
            this._delegate = this;
        } else {
            this._delegate = value;
        }
    }

    public ViewControllerDelegate delegate() {
        return this._delegate;
    }

    public void setContainer(ViewGroup value) {
        this.container = value;
    }

    public ViewGroup container() {
        return this.container;
    }

    public NavigationItem navigationItem() {
        // Created on first use with owner pointing back here; setupNavigationBar hands it to the
        // bar.
        if(_navigationItem == null) {
            _navigationItem = new NavigationItem();
            _navigationItem.owner = this;
        }
        return _navigationItem;
    }

    public NavigationBar navigationBar() {
        return this._navigationBar;
    }

    public NavigationController navigationController() {
        return this._navigationController;
    }

    public void setNavigationController(NavigationController value) {
        this._navigationController = value;
    }

    public Context getContext() {
        return this.context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Runs at most once per listenAppear: it returns at once when _appearTriggered is null and
     * clears it at the end. When not animated, the did-callbacks fire here and the flags reset;
     * when animated, they are left to the transition completion.
     */
    protected void triggerAppearOnce(final Boolean animated) {
        if(this._appearTriggered != null) {
            if(_navigationController != null) {
                int vcCount = _navigationController.getControllers().size();
                // Only during a push on a stack of at least two controllers does the one below the
                // top get disappear callbacks.
                if(_navigationController.pushingController != null && vcCount > 1) {
                    List<ViewController> vcs = navigationController().getControllers();
                    // For example, with 3 controllers vcCount - 2 is 1, the controller just under
                    // the top.
                    ViewController dismissing = vcs.get(vcCount - 2);

                    dismissing.isBeingDismissed = true;
                    if(dismissing.canDisappear()) {
                        dismissing.delegate().viewWillDisappear(dismissing, animated);
                        if(!animated) {
                            dismissing.delegate().viewDidDisappear(dismissing, animated);
                            dismissing.isBeingDismissed = false;
                        }
                    }
                }
            }

            // The back-linked controller that showed this one is told it is disappearing, if it is
            // still on screen.
            if(this._presentedViewController != null && this._presentedViewController.canDisappear()) {
                this._presentedViewController.isBeingDismissed = true;
                this._presentedViewController.delegate().viewWillDisappear(_presentedViewController, animated);
                if(!animated) {
                    this._presentedViewController.delegate().viewDidDisappear(this._presentedViewController, animated);
                    this._presentedViewController.isBeingDismissed = false;
                }
            }

            if(this.canAppear()) {
                this.isBeingPresented = true;
                this.delegate().viewWillAppear(this, animated);
                if(!animated) {
                    this.delegate().viewDidAppear(this, animated);
                    this.isBeingPresented = false;
                }
            }

            // Removing the listener makes later layout passes do nothing.
            container.removeOnLayoutChangeListener(_appearTriggered);
            _appearTriggered = null;
        }
    }

    /**
     * Replaces any earlier pending listener so only one is ever registered; container must already
     * exist.
     */
    public void listenAppear(final Boolean animated) {
        if(this._appearTriggered != null) {
            container.removeOnLayoutChangeListener(this._appearTriggered);
        }


        _appearTriggered = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Posting defers the callbacks until the current layout pass has finished.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        triggerAppearOnce(animated);
                    }
                });
            }
        };

        container.addOnLayoutChangeListener(_appearTriggered);
    }

    /**
     * Only a controller that is not unloaded and whose container is shown gets disappear
     * callbacks; container must not be null here.
     */
    protected Boolean canDisappear() {
        if(this.isUnloaded) {
            return false;
        }

        if(container.isShown()) {
            return true;
        }

        return false;
    }

    protected Boolean canAppear() {
        if(this.isUnloaded) {
            return false;
        }

        return true;
    }

    /**
     * Clears the navigation controller's popping reference if it points here, then sends
     * did-disappear only once, since isDismissed blocks repeats. The back-linked controller gets
     * did-appear in the same step.
     */
    protected void triggerDidDisappear(Boolean animated) {
        if(this._navigationController != null) {
            if (this == this._navigationController.poppingController) {
                this._navigationController.poppingController = null;
            }
        }

        if(!this.isDismissed) {
            this.delegate().viewDidDisappear(this, animated);

            if(this._presentedViewController != null) {
                this._presentedViewController.delegate().viewDidAppear(this._presentedViewController, animated);
            }
        }

        this.isDismissed = true;
    }

    protected void triggerDidUnloadIfRequired() {
        if(this.isUnloaded) {
            return;
        }

        // The unload is posted so it runs after the current callbacks; isUnloading is cleared at
        // once, so a second call before the post runs queues nothing more.
        if(this.isDismissed && this.isUnloading) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    triggerDidUnload();
                }
            });
            this.isUnloading = false;
        }
    }

    protected void triggerDidUnload() {
        // isUnloaded is set before the callbacks, so a nested call does nothing; destroy leaves
        // container null.
        if(!this.isUnloaded) {
            this.isUnloaded = true;
            this.delegate().viewDidUnload();
            this.destroy();
        }
    }

    /**
     * Marks the navigation top and the back-linked controller as being presented, then sends
     * will-disappear unless it was already sent, which isBeingDismissed shows.
     */
    protected void triggerDisappearOnce(final Boolean animated) {
        if(navigationController() != null && navigationController().getTopController() != null) {
            navigationController().getTopController().isBeingPresented = true;
        }
        
        if(this._presentedViewController != null) {
            this._presentedViewController.isBeingPresented = true;
        }
        
        if(!this.isBeingDismissed) {
            this.isBeingDismissed = true;

            if(this.canDisappear()) {
                this.delegate().viewWillDisappear(this, animated);
            }
        }

        // Not animated: did-disappear and any unload happen now. Animated: did-disappear waits for
        // the dismiss animation, so the unload check here acts only if it already ran.
        if(!animated) {
            this.triggerDidDisappear(false);
            this.isBeingDismissed = false;
            this.triggerDidUnloadIfRequired();
        } else if(this.isUnloading) {
            this.triggerDidUnloadIfRequired();
        }

        // Dropping the listener keeps a later detach from repeating this sequence.
        if(_detachTriggered != null) {
            container.removeOnAttachStateChangeListener(_detachTriggered);
            _detachTriggered = null;
        }
    }

    /**
     * When container is null or already off the window, disappearing runs right away; otherwise it
     * waits for the detach and is then posted. disposeOnDismissed decides whether an unload
     * follows.
     */
    public void listenDisappear(final Boolean animated) {
        Boolean isAttached = false;

        if(container != null) {
            // isAttachedToWindow exists from KitKat on; older versions count having a parent as
            // attached.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                isAttached = container.isAttachedToWindow();
            } else {
                isAttached = container.getParent() != null;
            }
        }

        if(!isAttached) {
            this.isUnloading = this.disposeOnDismissed();
            this.triggerDisappearOnce(animated);
        } else {
            _detachTriggered = new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {

                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                    ViewController.this.isUnloading = ViewController.this.disposeOnDismissed();

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            triggerDisappearOnce(animated);
                        }
                    });
                }
            };

            container.addOnAttachStateChangeListener(_detachTriggered);
        }
    }

    /**
     * Builds a root LayoutView filling its parent, a navigation container of
     * getNavigationBarHeight pinned to the top, and a content area placed below it and stretched
     * to the bottom.
     */
    protected void loadView() {
        container = new LayoutView(this.getContext()) {

        };

        container.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        ));

        _navigationBarContainer = new RelativeLayout(this.getContext());
        // The id must be set before the BELOW rule below reads it.
        _navigationBarContainer.setId(ViewController.VIEW_NAV_CONTAINER_ID);

        int navbarHeight = this.getNavigationBarHeight();
        RelativeLayout.LayoutParams _navParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                navbarHeight
        );
        _navParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        _navigationBarContainer.setLayoutParams(_navParams);
        _navigationBarContainer.setBackgroundColor(Color.TRANSPARENT);

        _contentContainer = initContentContainer();

        RelativeLayout.LayoutParams _params = new RelativeLayout.LayoutParams(
               RelativeLayout.LayoutParams.MATCH_PARENT,
               RelativeLayout.LayoutParams.MATCH_PARENT
       );
        _params.addRule(RelativeLayout.BELOW, _navigationBarContainer.getId());
        _params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        _contentContainer.setLayoutParams(_params);
        _contentContainer.setId(ViewController.VIEW_CONTENT_CONTAINER_ID);

        container.addView(_navigationBarContainer);
        container.addView(_contentContainer);
    }

    /**
     * Subclasses can override this to supply another ViewGroup; loadView then sets its layout
     * params and id.
     */
    public ViewGroup initContentContainer() {
        return new RelativeLayout(this.getContext());
    }

    protected int getNavigationBarHeight() {
        // Converts 40dp to pixels, for example 80 px at density 2.0; context must be set.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, context.getResources().getDisplayMetrics());
    }

    /**
     * Needs loadView first, because the bar is added into _navigationBarContainer.
     */
    protected void setupNavigationBar() {
        _navigationBar = new NavigationBar(this.getContext(), this.navigationItem());
        _navigationBarContainer.addView(_navigationBar);
    }

    /**
     * Views, then bar, then viewDidLoad, so the delegate sees the finished views; context must be
     * set before this.
     */
    public void loadIfNeeded() {
        if(!_loaded) {
            _loaded = true;

            loadView();
            setupNavigationBar();

            delegate().viewDidLoad();
        }
    }

    /**
     * Plays the present animation on view and runs complete when it ends; complete may be null.
     */
    public void animateViewForPresent(View view, Runnable complete) {
        Animation _transition = AnimationUtils.loadAnimation(getContext(), R.animator.uikit_present_view_controller);
        _transition.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(complete != null) {
                    complete.run();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(_transition);
    }

    /**
     * Same as the present animation, but uses the dismiss animation resource.
     */
    public void animateViewForDismiss(View view, Runnable complete) {
        Animation _transition = AnimationUtils.loadAnimation(getContext(), R.animator.uikit_dismiss_view_controller);
        _transition.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(complete != null) {
                    complete.run();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(_transition);
    }

    public ViewController presentedViewController() {
        return this._presentedViewController;
    }

    public ViewController presentingViewController() {
        return this._presentingViewController;
    }

    /**
     * The appear listener is registered before the container is made visible, so the layout that
     * follows fires it. Animated: will-appear comes from that listener and did-appear after the
     * animation. Not animated: both come from triggerAppearOnce.
     */
    private void _presentInViewController(final ViewController controller, final Boolean animated, @Nullable final Runnable completed) {
        controller.listenAppear(animated);
        controller.container().setVisibility(View.VISIBLE);

        final Runnable _completed = new Runnable() {
            @Override
            public void run() {
                controller.isBeingPresented = true;

                if(animated) {
                    controller.delegate().viewDidAppear(controller, animated);
                }

                if(completed != null) {
                    completed.run();
                }
            }
        };

        if(animated) {
            // Goes through _delegate, so a replaced delegate controls the transition.
            _delegate.animateViewForPresent(controller.container(), _completed);
        } else {
            _completed.run();
        }
    }

    /**
     * Sets isBeingDismissed before will-disappear, so triggerDisappearOnce later skips a second
     * one; the back-linked controller gets will-appear. Animated: did-disappear follows the
     * animation. Not animated: it comes through the detach path.
     */
    private void _dismissOutViewController(final ViewController controller, final Boolean animated, @Nullable final Runnable completed) {
        controller.isBeingDismissed = true;
        if(controller.canDisappear()) {
            controller.delegate().viewWillDisappear(controller, animated);
        }
        controller.listenDisappear(animated);

        if(controller._presentedViewController != null) {
            controller._presentedViewController.delegate().viewWillAppear(controller._presentedViewController, animated);
        }

        final Runnable _completed = new Runnable() {
            @Override
            public void run() {
                controller.container().setVisibility(View.GONE);
                if(animated) {
                    controller.triggerDidDisappear(animated);
                }

                if(completed != null) {
                    completed.run();
                }
            }
        };

        if(animated) {
            _delegate.animateViewForDismiss(controller.container(), _completed);
        } else {
            _completed.run();
        }
    }

    /**
     * Only one shown controller at a time: a second call is logged and ignored, and its completion
     * is never called. The new controller takes this container's context, is loaded, and its
     * container goes into the layer.
     */
    public void presentViewController(ViewController viewController, Boolean animated, final CompletionHandler completion) {
        if(this._presentingViewController != null) {
            Log.d("UIKit", "Already presenting a view controller!");
            return;
        }

        this._presentingViewController = viewController;

        this.presentationContainer = new RelativeLayout(this.getContext());
        this.presentationContainer.setId(ViewController.VIEW_PRESENTATION_CONTAINER_ID);
        this.presentationContainer.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        ));
        // Clickable, so taps on the layer are consumed instead of reaching the views beneath.
        this.presentationContainer.setClickable(true);
        this.container.addView(this.presentationContainer);

        this._presentingViewController._presentedViewController = this;
        this._presentingViewController.setContext(this.container.getContext());
        this._presentingViewController.loadIfNeeded();
        this.presentationContainer.addView(this._presentingViewController.container());

        this._presentInViewController(this._presentingViewController, animated, new Runnable() {
            @Override
            public void run() {
                if(completion != null) {
                    completion.onComplete();
                }
            }
        });
    }

    public void dismissViewController() {
        // Defaults to animated with no completion.
        this.dismissViewControllerAnimated(true, null);
    }

    public void dismissViewControllerAnimated(Boolean animated) {
        this.dismissViewControllerAnimated(animated, null);
    }

    /**
     * Forwards up the back-links, then removes the shown controller. For example, calling it on a
     * shown child forwards to the parent, and the parent animates the child out.
     */
    public void dismissViewControllerAnimated(Boolean animated, final CompletionHandler completion) {
        if(this._presentedViewController != null) {
            this._presentedViewController.dismissViewControllerAnimated(animated, completion);
        } else if(this._presentingViewController != null) {
            this._dismissOutViewController(this._presentingViewController, animated, new Runnable() {
                @Override
                public void run() {
                    // The child's container leaves the layer and the layer leaves this container;
                    // then both links are cleared, so a new present is allowed.
                    ViewController.this.presentationContainer.removeView(ViewController.this._presentingViewController.container());
                    ViewController.this.container.removeView(ViewController.this.presentationContainer);
                    ViewController.this.presentationContainer = null;

                    ViewController.this._presentingViewController._presentedViewController = null;
                    ViewController.this._presentingViewController = null;

                    if(completion != null) {
                        completion.onComplete();
                    }

                }
            });
        } else {
            Log.d("UIKit", "Presenting a view controller is empty !");
            // Nothing is shown, so the caller's next step runs at once.
            if(completion != null) {
                completion.onComplete();
            }
        }
    }

    /**
     * Detaches the bar, the navigation container and the content area, destroys the bar and nulls
     * every view reference, leaving container null while _loaded stays true.
     */
    public void destroy() {
        if(this._navigationBar != null) {
            this._navigationBarContainer.removeView(this._navigationBar);
        }

        if(this._navigationBarContainer != null) {
            this.container.removeView(this._navigationBarContainer);
        }

        if(this._contentContainer != null) {
            this.container.removeView(this._contentContainer);
        }

        this._navigationBarContainer = null;

        if(this._navigationBar != null) {
            this._navigationBar.destroy();
        }

        this._navigationBar = null;
        this._contentContainer = null;

        if(this.container != null) {
            this.container.removeAllViews();
        }

        this.container = null;
    }

    /**
     * Default true: a dismissed controller is unloaded and destroyed; returning false keeps its
     * views.
     */
    public Boolean disposeOnDismissed() {
        return true;
    }

    public Boolean shouldTriggerBackButton() { return true; }

    /**
     * Empty delegate methods let this class act as its own delegate; subclasses override the ones
     * they need.
     */
    public void viewDidLoad() {}
    public void viewWillAppear(ViewController viewController, Boolean animated) {}
    public void viewDidAppear(ViewController viewController, Boolean animated) {}
    public void viewWillDisappear(ViewController viewController, Boolean animated) {}
    public void viewDidDisappear(ViewController viewController, Boolean animated) {}
    public void viewWillDispose() {}
    public void viewDidUnload() {}
}
