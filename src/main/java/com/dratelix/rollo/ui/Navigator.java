package com.dratelix.rollo.ui;

import android.view.ViewGroup;

import app.datepicker.AppContext;
import app.datepicker.ResultListener;
import app.datepicker.WebViewBridge;
import app.router.RolloPackage;

import com.dratelix.uikit.NavigationController;
import com.dratelix.uikit.ViewController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Navigation stack of hybrid page controllers bound to one RouteState. PushAction registers it as
 * the bridge listener of every page it pushes. The hook methods are empty and are meant to be
 * overridden.
 */
public class Navigator extends NavigationController implements ResultListener {

    /**
     * Builders assign this state. A navigator attached to a parent shares the parent's instance,
     * so operations added through either navigator appear in both.
     */
    RouteState state;
    Navigator parent;

    public Navigator(ViewGroup container) {
        super(container);
    }

    public RouteState getState() {
        return state;
    }

    /**
     * Returns null on an empty stack, and also when the top controller is not a
     * HybridPageController.
     */
    public HybridPageController currentOperation() {
        if (getControllers().size() > 0) {
            ViewController controller = getControllers().get(getControllers().size() - 1);
            if (controller instanceof HybridPageController) {
                return (HybridPageController) controller;
            }
        }
        return null;
    }

    /**
     * Resolves operation controller class for the specified controller name
     *
     * @param controllerName Controller name from route Map
     * @return Java class name of the controller, or null if none is known.
     */
    protected String resolveControllerClass(String controllerName) {
        // This base implementation resolves nothing. createController then falls back to the top
        // controller's class or the default operation. Subclasses return a fully qualified class
        // name.
        return null;
    }

    /**
     * Creates controller for the last operation of the route state.
     *
     * Falls back to the class of the top controller and then to the default operation
     * when no controller class can be resolved.
     *
     * @return A HybridPageController instance for the current stack.
     */
    public HybridPageController createController() {

        // A null or empty operation list never reaches the class lookup and always gets the
        // default operation.
        if (state.getOperations() == null || state.getOperations().size() <= 0) {
            return createDefaultOperation();
        }

        // controller name of the route entry for the last operation
        String controllerName = null;

        // Only the last operation decides the controller. pushPage appends its route before
        // creating the controller, so this is normally the page being pushed. A push without a
        // resolved route reuses the previous last entry.
        RolloPackage.RouteEntry routeEntry = state.getOperations().get(state.getOperations().size() - 1).entry;
        if (routeEntry != null) {
            controllerName = routeEntry.controller;
        }

        // if no controller defined for this page check for package wide default controller
        if (controllerName == null || controllerName.length() == 0) {
            // This is the package-wide fallback from the state params. A value under "controller"
            // that is not a String throws ClassCastException.
            controllerName = (String)this.state.getParams().get("controller");
        }

        Class<?> controllerClass = null;
        // An unknown class name is only logged, and the fallbacks below then apply.
        try {
            String controllerClassName = resolveControllerClass(controllerName);
            if (controllerClassName != null) {
                controllerClass = Class.forName(controllerClassName);
            }

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        // no class resolved: reuse the class of the top controller
        if (controllerClass == null) {
            // Requires more than one controller on the stack, so a lone root controller's class is
            // never reused, nor a non-hybrid top controller's.
            if (getControllers() != null && getControllers().size() > 1) {
                ViewController currentController = getTopController();
                if (currentController instanceof HybridPageController) {
                    controllerClass = currentController.getClass();
                }
            }
        }

        if (controllerClass == null) {
            return createDefaultOperation();
        }

        HybridPageController controller = null;
        // The class needs an accessible no-argument constructor. A class that is not a
        // HybridPageController fails on this cast with ClassCastException, not with the Error
        // below.
        try {
            controller =
                (HybridPageController) controllerClass.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // missing definition or controller not inherited from this class?
        if (controller == null) {
            // Reached only when instantiation failed, for example on an abstract class or an
            // inaccessible constructor.
            throw new Error("Your must extend RolloOperationController properly");
        }

        return controller;
    }


    /**
     * Navigates to specified page url using registered controllers.
     *
     * @param pageName Symbolic name of the page or shortcut to navigate (ex: help)
     * @param title Title of the new page
     * @return Boolean: If uri is wrong or matching controller is missing, uri failed to navigate and returns false.
     */
    public Boolean navigate(String pageName, String title) {
        // Animated push with no completion. Index 0 leaves the existing stack in place.
        return navigateWithOptions(pageName, title, true, null);
    }

    /**
     * Navigates to specified page with options. Pushes single page to top of current navigation stack.
     *
     * @param pageName Symbolic name of the page or shortcut to navigate (ex: help)
     * @param title Title of the new page
     * @param animated If true push animation used.
     * @param completion Called after the page has been pushed.
     */
    public Boolean navigateWithOptions(String pageName, String title, Boolean animated, CompletionHandler completion) {
        return navigateToRoute(pageName, title, 0, animated, completion);
    }

    /**
     * Returns false when the name does not resolve or canNavigate vetoes. true means the push was
     * started; the controller itself appears asynchronously once the current page has synced.
     */
    public Boolean navigateToRoute(String pageName, String title, int index, Boolean animated, CompletionHandler completion) {
        RolloPackage pack = RolloPackage.getInstance();

        RolloPackage.ResolvedRoute route = pack.resolveRoute(pageName);
        if (route == null) {
            // Nothing is added to the route state on this path.
            AppContext.log(String.format("No route matching found for navigation url %s", pageName));
            return false;
        }

        // subclasses can veto the navigation in canNavigate
        if (canNavigate(route, title, animated, completion)) {
            return pushPage(route.url, animated, title, route, index, completion);
        }

        return false;
    }

    /**
     * Called from navigator when a controller is being shown on visible stack
     * after a pop. In this method, implement view update on outer view model components
     * (like navigation controller views, title etc.) if you need to
     * synchronize view model with navigation changes.
     *
     * @param operation Operation being shown
     * @param animated If true the transition is animated
     */
    public void onOperationShown(HybridPageController operation, Boolean animated) {
    }

    /**
     * Called from navigator after a controller has been pushed on the navigation stack.
     * In this method, implement view update on outer view model components
     * (like navigation controller views, title etc.) if you need to
     * synchronize view model with navigation changes.
     *
     * @param operation Operation taking part on push process
     * @param animated If true the transition is animated
     **/
    public void onOperationPushed(HybridPageController operation, Boolean animated) {
    }

    /**
     * Called before the navigator pops operations from the stack.
     *
     * @param operation Operation involved in the pop.
     * @param animated If true animate transition otherwise without animation
     **/
    public void onOperationLeaving(  HybridPageController operation, Boolean animated) {
    }

    /**
     * Called when a new operation has been created for a push, before it is placed on the stack
     *
     * @param operation Operation is entering to the stack
     * @param animated If true animate transition otherwise without animation
     **/
    public void onOperationEntered( HybridPageController operation, Boolean animated) {
    }

    public Navigator getParent() {
        return this.parent;
    }

    /**
     * Pop to previous operation.
     *
     * Invoke to slot: popToIndex(-1)
     *
     * @return always false
     **/
    public Boolean popOperation() {
        return popToIndex(-1);
    }

    /**
     * Pops operations counted back from the top of the stack.
     *
     * A negative index counts from the top of the stack. Any other index pops
     * to no controller and reports a navigation failure.
     *
     * @param index Negative position counted from the top of the stack; -1 pops the last operation.
     * @return always false
     **/
    public Boolean popToIndex(Integer index) {

        Boolean status = false;
        Integer targetIndex = 0;
        ViewController viewController = null;
        Integer operationCount = this.getControllers().size();
        if (index != 0 && index < 0) {
            // Example: 4 controllers and index -1 give targetIndex 3 and previousIndex 2. The
            // controller at 2 becomes the top and position 3 is removed.
            targetIndex = operationCount + index;
            Integer previousIndex = targetIndex - 1;
            // An index reaching past the root leaves no controller to show. Example: 2 controllers
            // and -2 give previousIndex -1.
            if ((previousIndex < 0) || (previousIndex > operationCount - 1)) {
                onNavigationFailed();
                return status;
            } else {
                viewController = this.getControllers().get(previousIndex);
                AppContext.log(String.format("Rollo: Popping to operation index %d", previousIndex));
            }
        }

        // For index 0 or above, viewController stays null, so popToOperation reports a navigation
        // failure.
        popToOperation(
           viewController,
           targetIndex,
           true,
           null
        );

        return status;
    }

    /**
     * Pops operations up to the operation with the given page name.
     *
     * @param pageName page name of the target operation
     * @return true if an operation with that page name was found
     **/
    public Boolean popToPageName(String pageName) {
        Boolean status = false;
        Integer index = -1;
        Iterator<ViewController> iterator = getControllers().iterator();
        HybridPageController viewController;
        while (true) {
            if (!iterator.hasNext()) {
                viewController = null;
                break;
            }
            index = index + 1;
            viewController = (HybridPageController) iterator.next();
            if (viewController.pageName().equalsIgnoreCase(pageName)) {
                status = true;
                break;
            }
        }

        AppContext.log(String.format("Rollo: Popping to operation name %s", pageName));
        this.popToOperation(
            viewController,
            index,
            true,
            null
        );

        return status;
    }

    public Boolean popToOperationAt(final int index) {
        return popToOperationIndex(index, true);
    }

    /**
     * Bounds are checked first. true means the pop was scheduled; the stack changes only after the
     * top page's context sync.
     */
    public Boolean popToOperationIndex(final int index, final Boolean animated) {
        if (index < 0 || index > getControllers().size() - 1) {
            return false;
        }
        ViewController controller = getControllers().get(index);
        popToOperation(
            controller,
            index,
            animated,
            null
        );
        return true;
    }

    /**
     * Removes every hybrid controller from position index upward except the target.
     * popToOperationIndex passes the target's own position; popToIndex passes the position just
     * above it.
     */
    public void popToOperation(final ViewController controller, final int index, final Boolean animated, final NavigationEvents events) {
        // A null target, as produced by popToIndex with a non-negative index, is reported through
        // onNavigationFailed.
        if (controller == null) {
            onNavigationFailed();
            return;
        }
        if (getControllers().size() <= 0) {
            return;
        }
        ViewController top = getControllers().get(getControllers().size() - 1);
        // Only a hybrid top page has a bridge to sync; with any other top controller nothing is
        // popped.
        if (!(top instanceof HybridPageController)) {
            return;
        }
        final HybridPageController current = (HybridPageController) top;
        // The leaving hook receives a hybrid target controller and runs before the sync starts.
        if (controller instanceof HybridPageController)
            onOperationLeaving((HybridPageController) controller, animated);
        // The stack is changed only after the top page's bridge has synced its context.
        current.glue.syncContext(new WebViewBridge.SyncCallback() {
            @Override
            public void onSynced() {
                ArrayList<HybridPageController> operations = new ArrayList<HybridPageController>();
                // Walks from the top down to position index, topmost first. Example: size 4 and
                // index 2 collect positions 3 and 2.
                for (int i = getControllers().size(); i > index; i--) {
                    ViewController c = getControllers().get(i - 1);
                    if (c instanceof HybridPageController && c != controller)
                        operations.add((HybridPageController) c);
                }
                // The page being left keeps the removed operations and a reference back to this
                // navigator.
                current.__previousOperations = operations;
                current.__parent = Navigator.this;
                // The target's bridge context is pushed before the target is shown again.
                if (controller instanceof HybridPageController) {
                    ((HybridPageController)controller).glue.pushContext();
                }
                popToController(controller, animated);
                if (controller instanceof HybridPageController)
                    onOperationShown((HybridPageController) controller, animated);
            }
        });

    }

    /**
     * Pushes a page on top of navigation stack.
     *
     * @param pageName Url of the page the new controller loads
     * @param animated If true push operation runs with animation.
     * @param title Title of the new page
     * @param match Resolved route of the page; added to the route state when not null.
     * @param index 0 keeps the stack; a positive or negative value rearranges the stack after the push.
     * @param completion Completion callback runs after push operation ends.
     * @return false if no page url is given
     **/
    public Boolean pushPage(
        final String pageName,
        final Boolean animated,
        final String title,
        final RolloPackage.ResolvedRoute match,
        final int index,
        final CompletionHandler completion
    ) {
        Boolean status = false;
        // A null or empty url is rejected before the route state is touched.
        if (pageName == null || pageName.isEmpty()) {
            return status;
        }

        PushAction action = new PushAction(
            this,
            pageName,
            match,
            this,
            animated,
            completion,
            index,
            title
        );

        status = true;
        // The route must be in the state before PushAction runs, because createController reads
        // the last operation. It stays there even if the page never becomes ready.
        if (match != null) {
            getState().getOperations().add(match);
        }

        // With a hybrid page on top, the push waits until that page has been sent "ui.leave" with
        // the new url under "p" and its context is synced. Without one, the push starts at once.
        final HybridPageController current = currentOperation();
        if (current != null) {

            // tell the current page that it is being left
            Map<String, String> contextArgs = new HashMap<String, String>();
            contextArgs.put("p", pageName);
            current.glue.trigger("ui.leave", contextArgs);
            current.glue.syncContext(action);
        } else {
            action.onSynced();
        }

        return status;
    }

    /**
     * Pushes a page on top of current stack without rearranging the stack.
     *
     * @param pageName Url of the page to load
     * @param animated If true animates push
     * @param pageTitle Title of the new page
     * @param match Resolved route of the page, may be null
     * @param completion Runs when navigation completed
     **/
    public Boolean pushPageAtRoot(
       final String pageName,
       final Boolean animated,
       final String pageTitle,
       final RolloPackage.ResolvedRoute match,
       final CompletionHandler completion
    ) {
        // Index 0 means PushCallback never rearranges the stack.
        return pushPage(pageName, animated, pageTitle, match, 0, completion);
    }

    /**
     * Pushes a page url with animation and without a resolved route.
     *
     * @param pageName Url of the page to load
     * @param title Title of the new page
     * @return The operation returns a Boolean value.
     **/
    public Boolean pushUrl(String pageName, String title) {
        // No route is given, so the state's operations are not extended and no route context is
        // merged.
        return pushPageAtRoot(pageName, true, title, null, null);
    }

    /**
     * Reset whole navigation stuff.
     *
     * Clears the operations of the route state and removes the root controller.
     **/
    public void reset() {
        resetStack(null);
    }

    /**
     * @param ready Called after the stack has been reset.
     * @see #reset
     * If there is no live bridge on the current operation the reset and ready code run immediately.
     */
    public void resetStack(final Runnable ready) {

        // without an active operation and live bridge
        // the stack can be reset immediately
        HybridPageController current = currentOperation();
        // A missing or destroyed bridge cannot sync, so the reset and ready run synchronously.
        if (current == null || current.glue == null || current.glue.destroyed) {
            if (this.getState() != null) {
                this.getState().getOperations().clear();
            }
            setRootController(null);
            if (ready != null) ready.run();
            return;
        }

        // Otherwise the reset and ready wait for the current page's context sync.
        current.glue.syncContext(new WebViewBridge.SyncCallback() {
            @Override
            public void onSynced() {
                if (Navigator.this.getState() != null) {
                    Navigator.this.getState().getOperations().clear();
                    setRootController(null);
                }
                if (ready != null) ready.run();
            }
        });
    }

    /**
     * Called on navigation failures and sub class can override
     * it to handle view model local informing and logging.
     **/
    public void onNavigationFailed() {
    }

    /**
     * Called before navigate. Navigation starts after this method.
     * Override this method and abort navigation process flow
     * returning false statement.
     *
     * @param operation Routed operation.
     * @param title Title passed with the navigation request
     * @param animated Set to false if operation runs without animation
     * @param completion Completion callback after navigation finished
     * @return If returns false the navigation is aborted and returns false.
     **/
    public Boolean canNavigate(
       RolloPackage.ResolvedRoute operation,
       String title,
       Boolean animated,
       CompletionHandler completion
    ) {
        return true;
    }

    @Override
    public void onResult(WebViewBridge bridge, Object data) {
        // The bridge reports a page's script errors here.
        onScriptError(bridge, data);
    }

    /**
     * A script error of a page, as ["Script Error", line, message, source]; subclasses report it.
     */
    public void onScriptError(WebViewBridge sender, Object error) {
    }

    @Override
    public void onFinished(WebViewBridge bridge) {

    }

    @Override
    public void onFailure(WebViewBridge bridge, String description) {

    }

    @Override
    public void destroy() {
        // The base destroy runs only after the stack reset, which can be after an asynchronous
        // sync, so it may not have run when this method returns.
        resetStack(new Runnable() {
            @Override
            public void run() {
                Navigator.super.destroy();
            }
        });
    }

    @Override
    public void onStatus(WebViewBridge bridge, boolean status) {

    }

    @Override
    public void onMessage(WebViewBridge bridge, String message) {

    }

    @Override
    public ViewController popControllerInternal(Boolean animated, Boolean inner) {
        ViewController topController;
        // Only a pop between two hybrid controllers gets the hooks and the context handover; every
        // other pop goes straight to the base class.
        if (getTopController() instanceof HybridPageController &&
           getControllers().size() > 1 &&
           getControllers().get(getControllers().size() - 2) instanceof HybridPageController) {
            onOperationLeaving((HybridPageController)getTopController(), animated);
            final HybridPageController controller = (HybridPageController)super.popControllerInternal(animated, inner);
            controller.glue.syncContext(new WebViewBridge.SyncCallback() {
                @Override
                public void onSynced() {
                    // The new top was checked to be hybrid before the pop.
                    if (getTopController() != null) ((HybridPageController)getTopController()).glue.pushContext();
                }
            });
            onOperationShown((HybridPageController) getTopController(), animated);
            topController = controller;
        } else topController = super.popControllerInternal(animated, inner);
        return topController;
    }

    public interface NavigationEvents  {

    }

    public interface CompletionHandler {
        void onComplete();
    }

    /**
     * Used whenever no controller class can be resolved; override it to change that fallback.
     */
    public HybridPageController createDefaultOperation() {
        return new HybridPageController();
    }

    /**
     * Each build method takes navigator and clears the field, so a builder hands out its navigator
     * once. navigator must be set again before the next build.
     */
    public static class NavigatorBuilder<T extends Navigator> {

        protected T navigator;



        protected NavigatorBuilder() {
        }

        public T buildRoot(RouteState startup) {
            return buildPage(null, startup, null);
        }

        public T buildRootWithTitle(RouteState startup, String title) {
            return buildPage(null, startup, title);
        }

        /**
         * startup must not be null. Its first operation supplies the url when pageName is null and
         * becomes the root's routeMatching. With neither, no root is set, but viewDidLoad still
         * runs.
         */
        public T buildPage(final String pageName, RouteState startup, final String pageTitle) {
            final T nav = navigator;
            navigator = null;

            String page2load = pageName;
            RolloPackage.ResolvedRoute resolved0 = null;
            ArrayList<RolloPackage.ResolvedRoute> operations = startup.getOperations();
            if (operations.size() > 0) {
                resolved0 = operations.get(0);
                if (page2load == null) page2load = resolved0.url;
            }
            // The state must be assigned before createController, which reads it.
            nav.state = startup;

            if (page2load != null) {
                // load startup page
                HybridPageController controller = nav.createController().initWithPage(page2load);
                controller.setTitle(pageTitle);
                controller.routeMatching = resolved0;
                controller.setContext(nav.container().getContext());
                nav.setRootController(controller);
            }
            nav.viewDidLoad();
            return nav;
        }

        /**
         * The parent's current operation must be hybrid. The build runs inside its sync callback,
         * so the returned navigator may not yet have a state or root. With a null parent, the
         * navigator is returned without state and without viewDidLoad.
         */
        public T attachToNavigator(final String url, final Navigator parent, final String title) {
            final T nav = navigator;
            navigator = null;
            if (parent != null) {
                nav.parent = parent;
                parent.currentOperation().glue.syncContext(new WebViewBridge.SyncCallback() {
                    @Override
                    public void onSynced() {
                        final String boot = url;
                        nav.state = parent.getState();
                        RolloPackage.ResolvedRoute route = RolloPackage.getInstance().resolveRoute(boot);
                        if (route == null) {
                            // Thrown inside the sync callback, not from attachToNavigator itself.
                            throw new Error("Url " + boot + " is not a valid for routing table.");
                        }
                        String bootPage = route.url;
                        // A single operation in the shared state is replaced, otherwise the route
                        // is appended. Example: [A] becomes [B], while [A, B] becomes [A, B, C].
                        if (nav.state.getOperations().size() == 1)
                            nav.state.getOperations().remove(0);
                        nav.state.getOperations().add(route);
                        if (bootPage != null) {
                            // load startup page
                            HybridPageController controller = nav.createController();
                            controller.initWithPage(bootPage);
                            controller.setTitle(title);
                            controller.routeMatching = route;
                            nav.setRootController(controller);
                        }
                        nav.viewDidLoad();
                    }
                });
            }
            return nav;
        }

        /**
         * Synchronous form of attachToNavigator on the given state. An unresolvable url throws
         * after the state has already been assigned.
         */
        public T buildFromUrl(String url, RouteState routes, String title) {
            final T nav = navigator;
            navigator = null;
            final String boot = url;
            nav.state = routes;
            RolloPackage.ResolvedRoute route = RolloPackage.getInstance().resolveRoute(boot);
            if (route == null) {
                throw new Error("Url " + boot + " is not a valid for routing table.");
            }
            String bootPage = route.url;
            if (nav.state.getOperations().size() == 1)
                nav.state.getOperations().remove(0);
            nav.state.getOperations().add(route);
            if (bootPage != null) {
                // load startup page
                HybridPageController controller = nav.createController();
                controller.initWithPage(bootPage);
                controller.setTitle(title);
                controller.routeMatching = route;
                nav.setRootController(controller);
            }
            nav.viewDidLoad();
            return nav;
        }
    }
}
