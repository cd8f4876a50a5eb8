/*
 * Holds the manifest, data map and ordered route entries that a navigation stack shares between
 * its operations. The Builder creates them from an operation name, a url, a manifest or explicit
 * maps. The name and url paths look up manifests in RolloManager's operations and end in
 * buildWithManifest, which adds the resolved route as the first entry.
 */
package com.dratelix.rollo.ui;

import com.dratelix.rollo.RolloManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Defines object which specifies context related with operation.
 */


public class RolloOperationContext
{
    private HashMap<String, Object> _manifest;
    private HashMap<String, Object> _data;
    private ArrayList<RolloManager.RouteInfo> _routeEntries;

    public HashMap<String, Object> manifest(){
        return _manifest;
    }
    public HashMap<String, Object> data(){
        return _data;
    }
    public ArrayList<RolloManager.RouteInfo> routeEntries(){
        return _routeEntries;
    }
    /**
     * Empties all three collections before dropping them, so other holders of the same maps or
     * list also see them cleared. Afterwards the accessors return null, and a second dispose
     * throws NullPointerException.
     */
    public void dispose(){
        _routeEntries.clear();
        _manifest.clear();
        _data.clear();
        _routeEntries = null;
        _manifest = null;
        _data = null;
    }
    /**
     * Builder to create RolloOperationContext objects
     */


    public static class Builder {
        public RolloOperationContext buildWithName(String name){
            HashMap<String, Object> operationManifests = RolloManager.getInstance().operations();
            if(operationManifests != null && operationManifests.size() > 0){
                // Reads the operation's boot url; an unknown name gives a null map and a
                // NullPointerException.
                String url = (String)((HashMap)operationManifests.get(name)).get("boot");
                return buildWithURLString(url);
            }
            else{
                throw new UnsupportedOperationException("No operations found.");
            }
        }
        public RolloOperationContext buildWithURLString(String url)
        {
            RolloManager.RouteInfo info = RolloManager.getInstance().resolveRouteMatching(url);
            HashMap<String, Object> operations = RolloManager.getInstance().operations();
            if(operations != null && operations.size() > 0){
                HashMap<String, Object> operation = null;
                // Picks the first manifest whose path equals the resolved route's operation;
                // HashMap iteration order decides among duplicates.
                for(Object value : operations.values()){
                    HashMap<String, Object> manifest = (HashMap<String, Object>)value;
                    if(((String)manifest.get("path")).equals(info.route.operation)){
                        operation = manifest;
                        break;
                    }
                }
                RolloOperationContext context = buildWithManifest(operation);
                context._routeEntries.add(info);
                return context;
            }
            else{
                throw new UnsupportedOperationException("No operations found.");
            }
        }
        public RolloOperationContext buildWithManifest(HashMap<String, Object> manifest){
            RolloOperationContext context = new RolloOperationContext();
            context._routeEntries = new ArrayList<RolloManager.RouteInfo>();
            // The manifest's own context map becomes the data map, or an empty map when there is
            // none; route entries always start empty.
            HashMap<String, Object> data = (HashMap<String, Object>)manifest.get("context");
            if(data != null){
                context._data = data;
            }
            else{
                context._data = new HashMap<String, Object>();
            }
            context._manifest = manifest;

            return context;
        }
        public RolloOperationContext buildWithData(HashMap<String, Object> data, HashMap<String, Object> manifest){
            RolloOperationContext context = new RolloOperationContext();
            context._routeEntries = new ArrayList<RolloManager.RouteInfo>();
            // Both maps are stored as given, with no null checks.
            context._data = data;
            context._manifest = manifest;
            return context;
        }
    }
}
