/*
 * Keeps an ordered list of route patterns, each compiled from a route string into a
 * case-insensitive regex, and sends URLs to the callback mapped with the first pattern that
 * matches. A URL's fragment is its host followed by its path. canOpenUrl and openUrl sort URLs by
 * scheme: mostar and registered app schemes go to route matching, the intent scheme launches an
 * installed app named by the host, and any other scheme goes to a view intent. RolloManager fills
 * the table through mapRoute and reads matches back through tryMatchFragment.
 */
package com.dratelix.rollo;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.dratelix.mostar.MRCore;
import com.dratelix.rollo.route.RolloRouteExpression;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RolloRouteManager {

    private List<String> appSchemes = new ArrayList<>();

    static String EXTERNAL_INTENT_SCHEME = "intent";

    /**
     * Route syntax: "(...)" marks an optional part, ":name" one segment, "*name" any remaining
     * text; the last pattern lists characters escaped before the others are applied.
     */
    static Pattern
            _optionalParam  = Pattern.compile("\\((.*?)\\)", Pattern.CASE_INSENSITIVE),
            _namedParam     = Pattern.compile("(?<!\\(\\?):\\w+", Pattern.CASE_INSENSITIVE),
            _splatParam     = Pattern.compile("\\*\\w+", Pattern.CASE_INSENSITIVE),
            _escapeRegExp   = Pattern.compile("[\\-{}\\[\\]+?.,\\\\^$|#\\s]", Pattern.CASE_INSENSITIVE);

    private static RolloRouteManager INSTANCE = null;

    public static RolloRouteManager getInstance() {
        if(INSTANCE == null)
            INSTANCE = new RolloRouteManager();

        return INSTANCE;
    }


    public Boolean canOpenUrl(String url)
    {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();

        // Checked in order: mostar, registered schemes, then a route match on the fragment for any
        // scheme, then an installed app for intent URLs.
        if("mostar".equals(scheme))
            return true;
        if(appSchemes.contains(scheme))
            return true;

        if(tryMatchFragment(getFragmentFromUri(uri)) != null)
            return true;

        if(EXTERNAL_INTENT_SCHEME.equals(scheme))
        {
            Intent intent = MRCore.getContext().getPackageManager().getLaunchIntentForPackage(uri.getHost());

            return intent != null;

        }

        return false;
    }


    public Boolean openUrl(String url)
    {
        Boolean handled = false;

        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();

        // Unlike canOpenUrl, route matching happens only for these schemes; handled stays false
        // when no pattern matches.
        if("mostar".equals(scheme) || appSchemes.contains(scheme))
        {
            String fragment = getFragmentFromUri(uri);

            RolloRouteManager.RouteMatching rm = tryMatchFragment(fragment);
            if(rm != null)
            {
                handled = true;

                MapEntry entry = _routeMap.get(rm.regex);
                if(entry != null && entry.getCallback() != null)
                {
                    String query = uri.getQuery();
                    // No extra or payload is passed from here; the query string is passed
                    // unparsed.
                    entry.getCallback().OnRoute(fragment, query, rm.arguments, entry.getRoute(), null, null);
                }
            }
        }
        else
        {
            // Every other scheme reports handled, even when no launch intent is found; only a URL
            // that no app can view reports false.
            handled = true;

            if(EXTERNAL_INTENT_SCHEME.equals(scheme))
            {
                Intent intent = MRCore.getContext().getPackageManager().getLaunchIntentForPackage(uri.getHost());

                if(intent != null)
                {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // Each query parameter becomes a string extra on the launch intent.
                    for(String paramName: uri.getQueryParameterNames())
                    {
                        String value = uri.getQueryParameter(paramName);
                        intent.putExtra(paramName, value);
                    }

                    MRCore.getContext().startActivity(intent);
                }
            }
            else
            {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    MRCore.getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    handled = false;
                }
            }


        }

        return handled;
    }

    private String getFragmentFromUri(Uri url)
    {
        if(url.getHost() == null || url.getHost().isEmpty())
            return url.getPath();
        else
            return url.getHost()+url.getPath();
    }

    /**
     * Duplicates are ignored, so the list holds each scheme once.
     */
    public void registerAppScheme(String scheme)
    {
        if(appSchemes.contains(scheme))
            return;

        appSchemes.add(scheme);
    }



    /***
     *
     * Regex Utilities
     *
     ***/

    private RolloRouteExpression _routeToRegExp(String route) {
        // each replacement is applied to the result of the previous one
        String regex = route;
        regex = _escapeRegExp.matcher(regex).replaceAll("\\\\$0");
        regex = _optionalParam.matcher(regex).replaceAll("(?:$1)?");
        regex = _namedParam.matcher(regex).replaceAll("([^/?]+)");
        regex = _splatParam.matcher(regex).replaceAll("([^?]*?)");

        // Anchored at both ends, so the whole fragment must match; "product/7/a/b" captures "7"
        // and "a/b".
        Pattern pattern = Pattern.compile("^"+regex+"$", Pattern.CASE_INSENSITIVE);
        return new RolloRouteExpression(pattern, route);
    }

    /***
     *
     * Mapping Utilities
     *
     ***/

    HashMap<RolloRouteExpression, MapEntry> _routeMap = new HashMap<>();
    ArrayList<RolloRouteExpression> _order = new ArrayList<RolloRouteExpression>();

    /**
     * Patterns are appended to _order in call order, and tryMatchFragment tries them in that
     * order, so an earlier route wins over a later one that also matches.
     */
    public Boolean mapRoute(String route, RouteCallback callback) {
        RolloRouteExpression regexp = _routeToRegExp(route);
        if (regexp!=null) {
            //add the object to the map.
            MapEntry entry = new MapEntry();
            entry.setCallback(callback);
            entry.setRoute(route);
            _routeMap.put(regexp, entry);
            _order.add(regexp);
            return true;
        }
        else {
            return false;
        }
    }


    /***
     *
     * Trigger utilities
     *
     ***/

    public Boolean handleUrl(Uri url) {
        // Returns false for null; the longer overloads expect a non-null Uri.
        if (url==null)
            return false;
        return handleUrl(url, null);
    }

    public Boolean handleUrl(Uri url, String extra) {
        return handleUrl(url, extra, null);
    }

    public Boolean handleUrl(Uri url, String extra, Object payload) {
        String fragment = getFragmentFromUri(url);
        String query = url.getQuery();



        return triggerFragment(fragment, query, extra, payload);
    }

    public Boolean triggerFragment(String fragment, String query, String extra) {
        return triggerFragment(fragment, query, extra, null);
    }

    /**
     * Returns true once a pattern matches, whether or not a callback was mapped with it.
     */
    public Boolean triggerFragment(String fragment, String query, String extra, Object payload) {
        RouteMatching information = tryMatchFragment(fragment);

        if (information==null) {
            return false;
        }

        MapEntry entry = _routeMap.get(information.regex);

        if (entry!=null && entry.getCallback()!= null) {
            entry.getCallback().OnRoute(fragment, query, information.arguments, entry.getRoute(), extra, payload);
        }

        return true;
    }



    /**
     * Empty or null fragments never match.
     */
    public RouteMatching tryMatchFragment(String fragment) {
        RouteMatching information = null;

        if (fragment == null || fragment.length() == 0) {
            return null;
        }

        for (RolloRouteExpression expr : _order) {

            Pattern pat = expr.pattern;
            Matcher m = pat.matcher(fragment);
            if (m.matches()) {

                ArrayList<String> arguments = new ArrayList<>();
                // One argument per capture group; a group of an optional part that did not match
                // is added as null.
                for (int grp = 1; grp <= m.groupCount(); grp++) {
                    arguments.add(m.group(grp));
                }

                information = new RouteMatching();
                information.arguments = arguments;
                information.regex = expr;
                return information;
            }
        }
        return information;
    }


    /***
     *
     * Classes
     *
     ***/

    private class MapEntry {
        RouteCallback _callback;
        String _route;

        public void setCallback(RouteCallback callback) {
            _callback = callback;
        }

        public RouteCallback getCallback() {
            return _callback;
        }

        public void setRoute(String route) {
            _route = route;
        }

        public String getRoute() {
            return _route;
        }
    }

    public class RouteMatching {
        public ArrayList<String> arguments = null;
        public RolloRouteExpression regex = null;
    }


    /***
     *
     *  Callbacks
     *
     ***/

    public interface RouteCallback {
        /**
         * triggerFragment passes its extra as errorDescription and its payload as object; openUrl
         * passes null for both.
         */
        void OnRoute(String fragment, String query, List<String> params, String route, String errorDescription, Object object);
    }

}
