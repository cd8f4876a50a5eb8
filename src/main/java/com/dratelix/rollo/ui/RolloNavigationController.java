/*
 * Manages a stack of operation controllers on top of the generic navigation stack. It creates each
 * operation from a resolved route or page, pushes and pops it, and keeps the script context of the
 * outgoing and incoming operations in step. Pushes and pops first ask the current operation's glue
 * to resync its context. The actual stack change happens inside that synchronization callback,
 * after which the will/did hooks run; those hooks are empty here. A shared RolloOperationContext
 * holds the route entries that pushes append to and that instantiation reads from, and the nested
 * Builder wires the controller, context and root operation before calling viewDidLoad.
 */
package com.dratelix.rollo.ui;

import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.dratelix.mostar.MRCore;
import com.dratelix.mostar.MREventsListener;
import com.dratelix.mostar.MRGlue;
import com.dratelix.rollo.RolloManager;
import com.dratelix.uikit.NavigationController;
import com.dratelix.uikit.ViewController;

import java.util.ArrayList;
import java.util.HashMap;

import org.xwalk.core.XWalkUIClient;

public class RolloNavigationController extends NavigationController implements MREventsListener
{
    /**
     * Returns null in this class, so instantiateOperationController never loads a class by name
     * unless this method is overridden to map a controller name to a fully qualified class name.
     */
    protected String getMapperClassPath(String controllerName){
        return null;
    }
    /**
     * Reached when a pop has no target controller; does nothing in this class.
     */
    public void returnLastNativeView(){
        // Return Last Native View
    }
    private RolloOperationController _rootController;

    //region Operation Controllers
    public RolloOperationController rootController(){
        return _rootController;
    }
    /**
     * Returns the top controller only when it is an operation controller; an empty stack or a
     * non-operation top yields null.
     */
    public RolloOperationController currentOperation(){
        if(getControllers().size() > 0)
        {
            ViewController vc = getControllers().get(getControllers().size()-1);
            if(vc instanceof RolloOperationController) {
                return (RolloOperationController) vc;
            }
        }
        return null;
    }
    //endregion

    //region Instantiating Operation Controller
    public RolloOperationController instantiateOperationController(){
        // Picks the class from the most recent route entry: its route's controller name, or else
        // the manifest's "controller" value, mapped to a class name by getMapperClassPath. Without
        // route entries it goes straight to builderForOperationController. Requires context() to
        // be set, which the Builder does before calling this.
        if(context().routeEntries() != null && context().routeEntries().size() > 0)
        {
            RolloManager.RouteInfo info = context().routeEntries().get(context().routeEntries().size()-1);
            String controllerName = info.route != null ? info.route.controller : null;
            if(controllerName == null || controllerName.length()==0){
                controllerName = (String) context().manifest().get("controller");
            }
            Class operationControllerClass = null;
            try {
                String className = getMapperClassPath(controllerName);

                if(className != null)
                    operationControllerClass = Class.forName(className);

            } catch (ClassNotFoundException e) {
                // A missing class is only logged, and the method falls through to the remaining
                // fallbacks.
                e.printStackTrace();
            }
            // When no class was mapped and more than one controller is stacked, the new operation
            // reuses the top operation's concrete class; with one or zero controllers this
            // fallback is skipped.
            if(operationControllerClass == null && getControllers() != null && getControllers().size() > 1){
                // fall back to the class of the operation currently on top
                if(getTopController() instanceof RolloOperationController){
                    operationControllerClass = getTopController().getClass();
                }
            }
            if(operationControllerClass == null){
                return builderForOperationController();
            }
            else{
                RolloOperationController operationController = null;
                try {
                    // newInstance needs an accessible no-argument constructor; otherwise the
                    // exception is logged and the null result raises the Error below.
                    operationController = (RolloOperationController) operationControllerClass.newInstance();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                if(operationController == null)
                    throw new Error("Your must extend RolloOperationController properly");
                return operationController;
            }
        }
        else{
            return builderForOperationController();
        }
    }
    /**
     * Default factory used whenever no class could be determined; returns a plain
     * RolloOperationController.
     */
    public RolloOperationController builderForOperationController(){
        // subclasses may override to supply their own operation controller
        return new RolloOperationController();
    }
    //endregion


    //region MREventsListener implementation
    @Override
    public void viewDidStartLoad(MRGlue glue, String url) {
    }

    /**
     * Like the other listener callbacks in this region, this ignores the event. pushOperation sets
     * this controller as each new operation's glue event listener, so overriding these callbacks
     * is how load state reaches the navigation controller.
     */
    @Override
    public void viewDidFinishLoad(MRGlue glue, String url, XWalkUIClient.LoadStatus status) {
    }

    @Override
    public void viewInitialized(MRGlue glue, boolean status){
    }
    @Override
    public void viewLoaded(MRGlue glue, String url, String name){
    }
    @Override
    public void viewDidReady(MRGlue glue) {
    }
    @Override
    public void viewError(MRGlue containerView, Object error){
    }

    //endregion

    //region Context Manipulating

    RolloOperationContext _context;
    /**
     * Set only by the Builder. Child controllers built from a parent receive the parent's same
     * context object, so route entry changes are seen by both.
     */
    public RolloOperationContext context(){
        return _context;
    }

    /**
     * Set only by the Builder's parent-based build methods; null for a top-level controller.
     */
    RolloNavigationController _parent;
    public RolloNavigationController parent(){
        return _parent;
    }
    //endregion

    //region Constructor
    public RolloNavigationController(ViewGroup container) {
        super(container);
    }

    //endregion

    //region Helper Methods Pop
    public void popToViewController(final ViewController viewController, final int index, final Boolean animated){
        popToViewController(viewController, index, animated, null);
    }
    /**
     * Pops down to viewController, which sits at position index; a null target calls
     * returnLastNativeView instead. Nothing happens unless the top controller is an operation
     * controller. The top operation resyncs its context first, and the stack changes only inside
     * that callback, so the popped operations and the target see the synced state.
     */
    public void popToViewController(final ViewController viewController, final int index, final Boolean animated, @Nullable final NavigationCompletedCallback action){
        if(viewController != null){
            ViewController vc = null;
            if(getControllers().size() > 0)
                vc = getControllers().get(getControllers().size()-1);
            if(vc != null && vc instanceof RolloOperationController) {
                final RolloOperationController vcc = (RolloOperationController) vc;
                operationWillPop((RolloOperationController)viewController, animated);
                vcc.glue.resyncContext(new MRGlue.MRSynchronization() {
                    @Override
                    public void onSync() {
                        ArrayList<RolloOperationController> operationControllers = new ArrayList<>();
                        // Walks from the top down to index inclusive, skipping the target.
                        // Example: with four controllers and index 2, positions 3 and 2 are
                        // visited; if position 2 holds the target, only the controller at 3 is
                        // collected.
                        for(int i=getControllers().size(); i>index; i--){
                            ViewController vc2 = getControllers().get(i-1);
                            if(vc2 instanceof RolloOperationController && vc2!=viewController)
                                operationControllers.add((RolloOperationController)vc2);
                        }
                        // The top operation, which is about to be removed, is given the list of
                        // popped operations and this navigation controller before popToController
                        // runs.
                        vcc.__previousOperations = operationControllers;
                        vcc.__parent = RolloNavigationController.this;
                        // The target pulls the freshly resynced context before it becomes the top
                        // again.
                        if(viewController instanceof RolloOperationController)
                            ((RolloOperationController) viewController).glue.syncContext();
                        final ArrayList<ViewController> removedViewControllers = popToController(viewController, animated);
                        // The callback gets the controllers that popToController actually removed,
                        // and operationDidPop runs last.
                        if(action != null){
                            action.run(removedViewControllers);
                        }
                        operationDidPop((RolloOperationController) viewController, animated);
                    }
                });
            }
        }
        else{
            returnLastNativeView();
        }
    }

    //endregion

    //region Pop Actions (Pop, Pop to ..)
    public interface NavigationCompletedCallback{
        public void run(ArrayList<ViewController> removedViewControllers);
    }
    /**
     * Pops one operation by asking popToOperation for the controller just below the top.
     */
    public Boolean popPage() {
        return popToOperation(-1);
    }
    public Boolean popToOperation(final Integer index){
        Boolean result = false;
        ViewController vc = null;
        Integer validIndex = 0;
        Integer vcCount = getControllers().size();

        // Only negative indexes are handled, counted from the end. With four controllers and index
        // -1, validIndex is 3 and the target is position 2, the controller just below the top.
        // Zero or a positive index leaves vc null, so popToViewController calls
        // returnLastNativeView.
        if(index != 0 && index < 0){
            // calculate valid index
            validIndex = vcCount+index;

            Integer vcsIndex = validIndex-1;
            // An offset reaching past the bottom, such as -4 with four controllers (position -1),
            // returns to the native view instead of popping.
            if(vcsIndex < 0 || vcsIndex > vcCount-1){
                // return last native view
                returnLastNativeView();
                return false;
            }
            MRCore.log(String.format("Rollo: Popping to operation index %d", vcsIndex));
            vc = getControllers().get(vcsIndex);
        }
        // validIndex, not vcsIndex, is passed as the lower bound, so only the controllers above
        // the target are collected as previous operations.
        popToViewController(vc, validIndex, true);
        return result;
    }
    public Boolean popToOperation(final String pageName){
        Integer index = -1;
        RolloOperationController vcc = null;
        Boolean result = false;
        // Scans from the bottom for the first operation whose page name matches ignoring case,
        // casting every stacked controller to an operation controller. If nothing matches, the pop
        // targets the last controller scanned, at the last index, and the method returns false.
        for(ViewController ctl : getControllers()){
            index++;
            vcc = (RolloOperationController) ctl;
            if(vcc.pageName().equalsIgnoreCase(pageName)){
                result = true;
                break;
            }
        }
        MRCore.log(String.format("Rollo: Popping to operation name %s", pageName));
        popToViewController(vcc, index, true);
        return result;
    }

    public Boolean popToPageIndex(int index){
        return popToPageIndex(index, true);
    }
    public Boolean popToPageIndex(int index, Boolean animated){
        // Accepts only a position inside the stack, from 0 to size minus one; out-of-range indexes
        // return false without popping.
        if(index >= 0 && index <= getControllers().size()-1) {
            RolloOperationController vcc = (RolloOperationController) getControllers().get(index);
            popToViewController(vcc, index, true);
            return true;
        }
        else{
            return false;
        }
    }
    @Override
    public ViewController popControllerInternal(Boolean isAnimated, Boolean returnLastView){
        // When both the top and the controller below it are operations, the pop is wrapped in the
        // will/did hooks, and the popped operation's context is resynced and then synced into the
        // new top. Any other stack shape uses the plain pop.
        if(getTopController() instanceof RolloOperationController){
            if(getControllers().size() > 1
                    && getControllers().get(getControllers().size()-2) instanceof  RolloOperationController) {
                operationWillPop((RolloOperationController)getTopController(), isAnimated);
                RolloOperationController vc = (RolloOperationController) super.popControllerInternal(isAnimated, returnLastView);
                // The resync is started on the controller already removed, and its callback syncs
                // whichever controller is on top when it runs.
                vc.glue.resyncContext(new MRGlue.MRSynchronization() {
                    @Override
                    public void onSync() {
                        if (getTopController() != null) {
                            ((RolloOperationController) getTopController()).glue.syncContext();
                        }
                    }
                });
                operationDidPop(vc, isAnimated);
                return vc;
            }
        }
        return super.popControllerInternal(isAnimated, returnLastView);
    }

    /**
     * Empty hook called after an operation pop. It receives the pop target in popToViewController
     * and the removed operation in popControllerInternal.
     */
    public void operationDidPop(RolloOperationController operationController, Boolean isAnimated){

    }

    /**
     * Empty hook called before a pop, with the same choice of argument as operationDidPop.
     */
    public void operationWillPop(RolloOperationController operationController, Boolean isAnimated){

    }

    //endregion

    //region Remove Actions (Remove Operations)

    public void removeAllOperations(){
        removeAllOperations(null);
    }

    /**
     * Clears the context's route entries, drops the root controller, then runs action. When the
     * current operation has a live, undisposed glue, this waits for its context resync; otherwise
     * it happens at once.
     */
    public void removeAllOperations(final Runnable action){
        // remove all operations
        final RolloOperationController operationController = currentOperation();
        if(operationController != null && operationController.glue!=null && !operationController.glue.disposed) {
            operationController.glue.resyncContext(new MRGlue.MRSynchronization() {
                @Override
                public void onSync() {
                    if (context() != null) {
                        context().routeEntries().clear();
                        setRootController(null);
                    }
                    if(action != null) {
                        action.run();
                    }
                }
            });
        }
        else{
            if(context() != null){
                context().routeEntries().clear();
            }
            setRootController(null);
            if(action != null) {
                action.run();
            }
        }
    }

    /**
     * Empty hook called in pushOperation's synchronization after the new operation is created, has
     * this controller set as its event listener and has its title set.
     */
    public void operationWillPush(RolloOperationController operationController, Boolean isAnimated){
    }
    /**
     * Empty hook called from the ready handler right after pushController and the completion
     * handler.
     */
    public void operationDidPush(RolloOperationController operationController, Boolean isAnimated) {
    }

    /**
     * Returns true here; navigateUrl stops and returns false when an override returns false.
     */
    public Boolean shouldNavigateRoute(RolloManager.RouteInfo routeInfo, String title, Boolean animated, RolloHandler completion){
        return true;
    }

    /**
     * Pushes the operation resolved from the given url onto the screens stack.
     */
    public Boolean navigateUrl(final String url, final String title){
        return navigateUrl(url, title, true, null);
    }

    public Boolean navigateUrl(final String url, final String title, Boolean animated, RolloHandler completion){
        return navigateUrl(url, title, 0, animated, completion);
    }

    /**
     * Resolves url through RolloManager; an unmatched url is logged and returns false without
     * touching the stack. A match is pushed with its page and route info, so that route entry is
     * also appended to the context.
     */
    public Boolean navigateUrl(final String url, final String title, int offset, Boolean animated, RolloHandler completion){
        final RolloManager.RouteInfo info = RolloManager.getInstance().resolveRouteMatching(url);
        if (info == null) {
            MRCore.log(String.format("No route matching found for navigation url %s", url));
            return false;
        }
        Boolean shouldNavigate = shouldNavigateRoute(info, title, animated, completion);
        if(!shouldNavigate){
            return shouldNavigate;
        }

        return pushOperation(info.page, animated, title, info, offset, completion);
    }

    public Boolean pushOperation(final String page, final String title){
        return pushOperation(page, true, title, null, null);
    }
    public Boolean pushOperation(final String page, final Boolean animated, final String title, final RolloManager.RouteInfo routeInfo, final RolloHandler completion){
        return pushOperation(page, animated, title, routeInfo, 0, completion);
    }
    /**
     * Returns false only for a null or empty page. Otherwise it returns true whether or not the
     * ready handler has run yet.
     */
    public Boolean pushOperation(final String page, final Boolean isAnimated, final String title, final RolloManager.RouteInfo routeMatching, final int offset, final RolloHandler completion){
        if(page == null || page.isEmpty()){
            return false;
        }
        // Everything that builds the new operation runs in this callback. When an operation is
        // already showing, building starts only after that operation's context has been resynced.
        MRGlue.MRSynchronization synchronization = new MRGlue.MRSynchronization() {
            @Override
            public void onSync() {
                final RolloOperationController operation = instantiateOperationController().
                        initWithPage(page, context(), new RolloOperationController.RolloReadyHandler() {
                            @Override
                            public void handle(final RolloOperationController operationController) {
                                // triggered when operation controller instantiated itself
                                operationController.routeMatching = routeMatching;
                                pushController(operationController, isAnimated);
                                if(completion != null) {
                                    completion.handle();
                                }
                                operationDidPush(operationController, isAnimated);
                                // A nonzero offset then trims the stack below the new operation. A
                                // positive offset keeps that many minus one existing controllers,
                                // and one at or beyond the stack size leaves the stack alone. A
                                // negative offset counts back from the stack size and is clamped
                                // to at least 1.
                                if(offset != 0){
                                    int finalOffset = offset;
                                    if(finalOffset>0) {
                                        if(finalOffset>=getControllers().size())
                                            return;
                                    }
                                    else if (finalOffset < 0){
                                        finalOffset = getControllers().size() + finalOffset;
                                        if(finalOffset<=0)
                                            finalOffset = 1;
                                    }

                                    // lastIndex always works out to size minus one, so everything
                                    // from startIndex up to the new top is removed. Example: with
                                    // five controllers and the new one at position 4, offset 2
                                    // gives startIndex 1 and lastIndex 4, disposing positions 1 to
                                    // 3 and keeping the bottom controller plus the new one. Offset
                                    // -2 gives finalOffset 3 and keeps positions 0 and 1.
                                    int startIndex = finalOffset-1;
                                    int lastIndex = getControllers().size()-finalOffset+startIndex;
                                    ArrayList<ViewController> removableViewControllers = new ArrayList(lastIndex-startIndex);
                                    removableViewControllers.addAll(getControllers().subList(startIndex,lastIndex));
                                    ArrayList<ViewController> newViewControllers = new ArrayList<>(finalOffset);
                                    newViewControllers.addAll(getControllers().subList(0, finalOffset-1));
                                    newViewControllers.add(operationController);
                                    if(removableViewControllers != null && removableViewControllers.size() > 0){
                                        for(ViewController vc : removableViewControllers){
                                            if(vc instanceof RolloOperationController){
                                                ((RolloOperationController)vc).dispose();
                                            }
                                        }
                                    }
                                    if(newViewControllers != null && newViewControllers.size() > 0){
                                        // The trimmed list replaces the whole stack; the removed
                                        // operations were disposed first.
                                        setControllers(newViewControllers);
                                    }
                                }
                            }
                        });
                operation.glue.eventListener = RolloNavigationController.this;
                if(title != null) {
                    // Line breaks are removed and the title is trimmed before it is shown.
                    operation.setTitle(title.replace("\n", "").trim());
                }
                operationWillPush(operation, isAnimated);
            }
        };
        // The route entry is appended before the callback runs, so instantiateOperationController
        // reads it as the last entry when choosing the class.
        if(routeMatching != null){
            context().routeEntries().add(routeMatching);
        }
        RolloOperationController currentOperation = currentOperation();
        if(currentOperation!=null) {
            // trigger ui.leave event
            HashMap<String, Object> data = new HashMap<>();
            data.put("p", page);
            currentOperation.glue.triggerEvent("ui.leave", data);
            currentOperation.glue.resyncContext(synchronization);
        }
        else{
            // With no operation showing there is nothing to resync, so the push is built
            // immediately.
            synchronization.onSync();
        }
        return true;
    }
    //endregion

    //region View Controller Disposing

    @Override
    public void destroy(){
        // Routes and root are cleared first; the inherited destroy runs only from the removal
        // callback, which may wait for the context resync.
        removeAllOperations(new Runnable() {
            @Override
            public void run() {
                RolloNavigationController.super.destroy();
            }
        });
    }

    //endregion


    //region Interfaces
    public static interface RolloHandler{
        public void handle();
    }
    //endregion


    @SuppressWarnings("unchecked")
    public static class Builder<T extends RolloNavigationController> {
        /**
         * Each build method takes this controller and sets the field to null, so a Builder yields
         * one controller and later build calls work on null.
         */
        protected T _navigationController;
        /**
         * Lets a Builder subclass create its own controller type and assign it to
         * _navigationController.
         */
        protected Builder(){

        }
        /**
         * Creates the base RolloNavigationController and casts it to T without a check.
         */
        public Builder(ViewGroup container){
            // Instantiate Navigation Controller
            _navigationController = (T) new RolloNavigationController(container);
        }

        /**
         * Installs a ready-made root without setting a context, so context() stays null for the
         * result.
         */
        public T buildWithRootFragment(RolloOperationController rootController){
            T result = _navigationController;
            _navigationController = null;
            result.setRootController(rootController);
            result.viewDidLoad();
            return result;
        }
        public T buildWithRootFragment(RolloOperationController rootController, RolloOperationContext context){
            T result = _navigationController;
            _navigationController = null;
            result.setRootController(rootController);
            result._context = context;
            result.viewDidLoad();
            return result;
        }
        public T buildWithRootPage(String page, RolloOperationContext context){
            return buildWithRootPage(page, context, null);
        }
        /**
         * Sets the context before instantiating the root, because instantiateOperationController
         * reads the context's route entries. A null page falls back to the first route entry's
         * page. If there is neither, no root is set, but viewDidLoad still runs.
         */
        public T buildWithRootPage(String page, RolloOperationContext context, String pageTitle){
            T result = _navigationController;
            _navigationController = null;
            RolloOperationController rootController;
            RolloManager.RouteInfo routeInfo = null;
            ArrayList<RolloManager.RouteInfo> routes = context.routeEntries();
            if(routes.size() > 0){
                routeInfo = routes.get(0);
                if(page == null){
                    page = routeInfo.page;
                }
            }
            result._context = context;
            if(page != null) {
                rootController = result.instantiateOperationController().initWithPage(page);
                rootController.setTitle(pageTitle);
                rootController.routeMatching = routeInfo;
                // The root operation gets the Android context of the container view.
                rootController.setContext(result.container().getContext());
                result.setRootController(rootController);
            }
            result.viewDidLoad();
            return result;
        }
        public T buildWithRootUrl(String url, RolloOperationContext context, String pageTitle){
            final T result = _navigationController;
            _navigationController = null;
            result._context = context;

            RolloManager.RouteInfo info = RolloManager.getInstance().resolveRouteMatching(url);

            // Throws an Error when the url matches no route.
            if (info == null)
                throw new Error("Url " + url + " is not a valid for routing table.");

            String page = info.page;
            // A context holding exactly one route entry, as buildWithURLString produces, has that
            // entry replaced by this url's route; with more entries the new one is simply
            // appended.
            if (result._context.routeEntries().size() == 1)
                result._context.routeEntries().remove(0);
            result._context.routeEntries().add(info);

            RolloOperationController rootController;
            if(page != null) {
                rootController = result.instantiateOperationController();
                rootController.initWithPage(page);
                rootController.setTitle(pageTitle);
                rootController.routeMatching = info;
                result.setRootController(rootController);
            }
            result.viewDidLoad();
            return result;
        }

        /**
         * Returns the controller at once, while its context, root and viewDidLoad are filled in
         * from the resync callback of the parent's current operation. The parent must have a
         * current operation. With a null parent nothing is set up and viewDidLoad is not called.
         */
        public T buildWithRootUrl(final String url, final RolloNavigationController parentNavigationController, final String pageTitle){
            final T result = _navigationController;
            _navigationController = null;

            if(parentNavigationController != null) {
                result._parent = parentNavigationController;
                parentNavigationController.currentOperation().glue.resyncContext(new MRGlue.MRSynchronization() {
                    @Override
                    public void onSync() {
                        // The parent's context object itself is shared, so the route entry change
                        // below is also visible from the parent.
                        result._context = parentNavigationController.context();

                        RolloManager.RouteInfo info = RolloManager.getInstance().resolveRouteMatching(url);

                        if (info == null)
                            throw new Error("Url " + url + " is not a valid for routing table.");

                        String page = info.page;
                        if (result._context.routeEntries().size() == 1)
                            result._context.routeEntries().remove(0);

                        result._context.routeEntries().add(info);

                        RolloOperationController rootController;
                        if(page != null) {
                            rootController = result.instantiateOperationController();
                            rootController.initWithPage(page);
                            rootController.setTitle(pageTitle);
                            rootController.routeMatching = info;
                            result.setRootController(rootController);
                        }
                        result.viewDidLoad();
                    }
                });
            }

            return result;
        }

        public T buildWithRootPage(String page, RolloNavigationController parentNavigationController){
            return buildWithRootPage(page, parentNavigationController, null);
        }

        /**
         * Works like the url variant with a parent, but takes a page name, falls back to the first
         * shared route entry's page, and leaves routeMatching unset on the root.
         */
        public T buildWithRootPage(final String pageName, final RolloNavigationController parentNavigationController, final String pageTitle){
            final T result = _navigationController;
            _navigationController = null;

            if(parentNavigationController != null){
                result._parent = parentNavigationController;
                parentNavigationController.currentOperation().glue.resyncContext(new MRGlue.MRSynchronization() {
                    @Override
                    public void onSync() {
                        result._context = parentNavigationController.context();
                        String page = pageName;
                        if(page == null && result._context.routeEntries().size() > 0)
                            page = result._context.routeEntries().get(0).page;
                        if(page!=null) {
                            RolloOperationController rootController = result.instantiateOperationController().initWithPage(page);
                            rootController.setTitle(pageTitle);
                            result.setRootController(rootController);
                        }
                        result.viewDidLoad();
                    }
                });
            }
            return result;
        }
        /**
         * Builds from the context alone, taking the root page from the context's first route entry
         * if there is one.
         */
        public T buildWithContext(RolloOperationContext context, String pageTitle){
            return buildWithRootPage(null, context, pageTitle);
        }

        public T buildWithContext(RolloOperationContext context){
            return buildWithRootPage(null, context, null);
        }

    }
}
