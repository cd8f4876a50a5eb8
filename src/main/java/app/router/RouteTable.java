/*
 * Maps URL patterns to listeners and opens URLs. addRoute compiles each pattern into an anchored,
 * case-insensitive regex, kept in insertion order, and matchRoute returns the first full match
 * with its capture groups. open and dispatch send "mostar", scheme-less and blocked-scheme URIs to
 * the matching listener, with the URI host folded in as the first path segment. open hands other
 * URLs to apps through intents or to WebFallback, and canOpen answers without acting. getInstance
 * supplies one shared table.
 */
package app.router;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import app.datepicker.AppContext;

import com.dratelix.rollo.route.RolloRouteExpression;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.web.WebFallback;

public class RouteTable {

    private static RouteTable instance;

    /**
     * Rewrite rules that compileRoute applies in this order: escaping, optional groups, named
     * parameters, then splats.
     */
    static Pattern optionalParamPattern = Pattern.compile("\\((.*?)\\)",
            Pattern.CASE_INSENSITIVE);
    /**
     * The lookbehind stops the colon of an inserted "(?:" from being read as a named parameter
     * when an optional group starts with a word; e.g. "(edit)" becomes "(?:edit)?" and stays that
     * way.
     */
    static Pattern namedParamPattern = Pattern.compile("(?<!\\(\\?):\\w+",
            Pattern.CASE_INSENSITIVE);
    static Pattern splatPattern = Pattern.compile("\\*\\w+",
            Pattern.CASE_INSENSITIVE);
    static Pattern escapePattern = Pattern.compile("[\\-{}\\[\\]+?.,\\\\^$|#\\s]",
            Pattern.CASE_INSENSITIVE);
    /**
     * An "intent" URI names, in its host, the package of an app to launch.
     */
    static String intentScheme = "intent";

    /**
     * expressions keeps insertion order, which decides which pattern wins when several match;
     * handlers holds the target for each expression.
     */
    HashMap<RolloRouteExpression, RouteTarget> handlers;
    ArrayList<RolloRouteExpression> expressions;
    /**
     * Schemes that canOpen accepts without checking routes.
     */
    private ArrayList<String> schemes;
    /**
     * Schemes handled like "mostar": open and canOpen send them to the route table instead of to
     * other apps.
     */
    private List<String> blockedSchemes;

    /**
     * For example, "/items/:id(/:tab)" becomes "^/items/([^/?]+)(?:/([^/?]+))?$", so "/items/42"
     * matches with groups ["42", null]. A splat such as "*rest" matches anything up to a "?".
     */
    private RolloRouteExpression compileRoute(String urlPattern) {
        String route = urlPattern;

        // The array alternates rule and replacement, so i steps by two through four pairs.
        // Escaping runs first, and the markers "(", ":" and "*" are not in escapePattern, so they
        // survive it.
        for (int i = 0; i < 8; i += 2) {
            Pattern pattern = (Pattern) new Object[]{escapePattern, "\\\\$0", optionalParamPattern, "(?:$1)?", namedParamPattern, "([^/?]+)", splatPattern, "([^?]*?)"}[i];
            String next = (String) new Object[]{escapePattern, "\\\\$0", optionalParamPattern, "(?:$1)?", namedParamPattern, "([^/?]+)", splatPattern, "([^?]*?)"}[i + 1];

            Matcher matcher = pattern.matcher(route);
            route = matcher.replaceAll(next);
        }

        Pattern patternRegex = Pattern.compile("^" + route + "$",
                Pattern.CASE_INSENSITIVE);

        return new RolloRouteExpression(patternRegex, urlPattern);
    }


    public RouteTable() {
        handlers = new HashMap<RolloRouteExpression, RouteTarget>();

        blockedSchemes = new ArrayList<>();

        expressions = new ArrayList<RolloRouteExpression>();

        schemes = new ArrayList<String>(
                Arrays.asList("http", "https", "tel", "mailto"));
    }

    public static RouteTable getInstance() {
        if (instance == null)
            instance = new RouteTable();
        return instance;
    }

    /**
     * Internal and blocked schemes return true even when no route matches, whereas open returns
     * false in that case. Any other scheme passes if it is listed in schemes, if the URI maps to a
     * route, or, for intent URIs, if the host package has a launch intent.
     */
    public Boolean canOpen(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (scheme == null || scheme.equals("mostar") || blockedSchemes.contains(scheme)) {
            return true;
        }

        if (schemes.contains(scheme)) {
            return true;
        }

        String routePath = getRoutePath(uri);
        if (matchRoute(routePath)!=null) {
            return true;
        }

        if (scheme.equals(intentScheme)) {
            Intent intent = AppContext.getContext().getPackageManager()
                    .getLaunchIntentForPackage(uri.getHost());
            return intent != null;
        }

        return false;
    }

    /**
     * Folds the host into the path and passes the query as given; the listener receives a null
     * args map.
     */
    public Boolean dispatch(
            Uri uri,
            String source,
            Object context) {
        String path = getRoutePath(uri);
        String query = uri.getEncodedQuery();
        return dispatchPath(path, query, source, context);
    }

    /**
     * Each call appends a new expression, even for a pattern already added.
     */
    public Boolean addRoute(String urlPattern, RouteListener callback) {
        RolloRouteExpression expression = compileRoute(urlPattern);
        if (expression == null)
            return false;

        RouteTarget target = new RouteTarget();
        target.setCallback(callback);
        target.setRouteName(urlPattern);
        handlers.put(expression, target);
        expressions.add(expression);
        return true;
    }

    /**
     * Returns true once a route matches, even if it has no target or listener. Returns false only
     * when no route matches or when no activity accepts the view intent.
     */
    public Boolean open(String url, HashMap<String, Object> args, Object context) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (scheme == null || "mostar".equals(scheme) || blockedSchemes.contains(scheme)) {
            String routePath = getRoutePath(uri);
            RouteMatch match = matchRoute(routePath);
            if (match == null) {
                return false;
            }
            RolloRouteExpression expression = match.expression;
            ArrayList<String> matches = match.params;
            RouteTarget target = handlers.get(expression);
            if (target == null) {
                return true;
            }
            RouteListener listener = target.callback;
            if (listener == null) {
                return true;
            }
            listener.onNavigate(
                    routePath,
                    uri.getEncodedQuery(),
                    matches,
                    target.routeName,
                    null, context, args);
            return true;
        }

        // Query parameters reach the launched app as string extras; true is returned even when the
        // package has no launch intent.
        if (scheme.equals(intentScheme)) {
            Intent intent = AppContext.getContext()
                    .getPackageManager()
                    .getLaunchIntentForPackage(uri.getHost());
            if (intent!=null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                for (String param: uri.getQueryParameterNames()) {
                    intent.putExtra(param, uri.getQueryParameter(param));
                }
                AppContext.getContext().startActivity(intent);
            }

            return true;
        }

        // The prefix test also covers https.
        if (url.startsWith("http")) {
            return WebFallback.open(AppContext.getContext(), url, true);
        }

        // Any other URL, such as tel: or mailto:, goes to the system as an ACTION_VIEW intent.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            AppContext.getContext().startActivity(intent);
        }catch (ActivityNotFoundException e){
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Adding the same scheme twice has no effect.
     */
    public void blockScheme(String scheme) {
        if(blockedSchemes.contains(scheme)){
            return;
        }
        blockedSchemes.add(scheme);
    }

    /**
     * Unlike open, this passes the source to the listener with null args, and the path is used as
     * given.
     */
    public Boolean dispatchPath(
            String path,
            String query,
            String source,
            Object context) {
        RouteMatch match = matchRoute(path);
        if (match == null) {
            return false;
        }
        RolloRouteExpression expression = match.expression;
        ArrayList<String> matches = match.params;
        RouteTarget target = handlers.get(expression);
        if (target == null)
            return true;
        RouteListener listener = target.callback;
        if (listener == null)
            return true;
        listener.onNavigate(
                path,
                query,
                matches,
                target.routeName,
                source, context,null);
        return true;
    }

    /**
     * Returns null for a null or empty path. Otherwise it returns the first expression whose regex
     * matches the whole path, with one entry per capture group; the entry is null for an optional
     * group that took no part in the match.
     */
    public RouteMatch matchRoute(String path) {
        RouteMatch match = null;

        if (path == null || path.length() == 0) {
            return null;
        }

        for (RolloRouteExpression expression : expressions) {
            Matcher matcher = expression.pattern.matcher(path);
            if (!matcher.matches())
                continue;

            ArrayList<String> results = new ArrayList<String>();
            for (int i = 1; i <= matcher.groupCount(); i++) {
                results.add(matcher.group(i));
            }

            match = new RouteMatch();
            match.params = results;
            match.expression = expression;
            break;
        }

        return match;
    }

    private String getRoutePath(Uri uri){
        return uri.getHost() == null || uri.getHost().isEmpty() ? uri.getPath() : String.format("/%s%s",uri.getHost(),uri.getPath());
    }

    public class RouteMatch {
        public ArrayList<String> params = null;
        public RolloRouteExpression expression = null;
    }

    /**
     * routeName holds the pattern string given to addRoute, which listeners receive as urlPattern.
     */
    private class RouteTarget {
        RouteListener callback;
        String routeName;

        public void setCallback(RouteListener callback) {
            this.callback = callback;
        }

        public void setRouteName(String routeName) {
            this.routeName = routeName;
        }
    }

    /**
     * Called by open and dispatchPath; matches holds the capture groups in order.
     */
    public interface RouteListener {
        void onNavigate(
                String path,
                String query,
                List<String> matches,
                String urlPattern,
                String source,
                Object context, HashMap<String, Object> args);
    }
}
