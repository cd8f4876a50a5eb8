/*
 * Holds the state that a navigation stack shares: a params map, a context map and the list of
 * resolved routes of its operations. Instances are built through RouteStateFactory, which writes
 * the private fields directly. The getters hand out the live collections, so a caller that adds to
 * or clears them changes this state.
 */
package com.dratelix.rollo.ui;

import app.router.RolloPackage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class RouteState {

    /**
     * Set by the factory. Navigator reads its "controller" entry as a default when a route entry
     * names no controller.
     */
    private HashMap<String, Object> params;
    private HashMap<String, Object> context;
    private ArrayList<RolloPackage.ResolvedRoute> operations;

    public HashMap<String, Object> getContext() {
        return context;
    }

    public HashMap<String, Object> getParams() {
        return params;
    }

    public ArrayList<RolloPackage.ResolvedRoute> getOperations() {
        return this.operations;
    }

    public void setContext(HashMap<String, Object> context) {
        this.context = context;
    }

    public static class RouteStateFactory {

        public RouteState create(HashMap<String, Object> context, HashMap<String, Object> params) {
            RouteState state = new RouteState();
            state.operations = new ArrayList<RolloPackage.ResolvedRoute>();
            state.context = context;
            state.params = params;
            return state;
        }

        public RouteState fromParams(HashMap<String, Object> params) {
            RouteState state = new RouteState();
            state.operations = new ArrayList<RolloPackage.ResolvedRoute>();
            // The "context" entry of params becomes the context when present; otherwise a new
            // empty map is used. A value that is not a HashMap makes this cast throw
            // ClassCastException.
            HashMap<String, Object> context = (HashMap<String, Object>) params.get("context");
            if (context != null)
                state.context = context;
            else state.context = new HashMap<String, Object>();
            state.params = params;
            return state;
        }

        /**
         * create startup route state for package name
         *
         * @param name Package registered name
         * @return RouteState for the boot page of the package
         **/
        public RouteState forStartup(String name) {
            RolloPackage pack = RolloPackage.getInstance();
            HashMap<String, Object> list = pack.getPackages();
            if (list == null || list.size() == 0) {
                throw new UnsupportedOperationException("No operations found.");
            }
            // The name must be a registered package key. For an unknown name pd is null, and
            // reading "boot" throws NullPointerException.
            HashMap<String, Object> pd = (HashMap<String, Object>) list.get(name);
            return forPage((String) pd.get("boot"));
        }

        /**
         * Create route state for specified page.
         *
         * @param pagePointer Url value for any page.
         * @return RouteState of the package the page belongs to
         **/
        public RouteState forPage(String pagePointer) {
            RolloPackage pack = RolloPackage.getInstance();

            RolloPackage.ResolvedRoute route = pack.resolveRoute(pagePointer);

            // find the package whose path matches the operation of the route
            HashMap<String, Object> packageData = null;
            HashMap<String, Object> list = pack.getPackages();

            if (list == null || list.size() == 0) {
                throw new UnsupportedOperationException("No operations found.");
            }

            // The first package whose "path" equals the route's operation is chosen. HashMap
            // iteration order is unspecified, so duplicate paths give no fixed choice, and a null
            // "path" throws on equals.
            Iterator<Object> iterator = list.values().iterator();
            while (iterator.hasNext()) {
                HashMap<String, Object> pd = (HashMap<String, Object>) iterator.next();
                String operation = (String) pd.get("path");
                if (operation.equals(route.entry.operation)) {
                    packageData = pd;
                    break;
                }
            }

            // If no package matched, packageData is still null and fromParams fails on it, so the
            // page must belong to a registered package.
            RouteState state = fromParams(packageData);
            state.operations.add(route);
            return state;
        }



    }


}
