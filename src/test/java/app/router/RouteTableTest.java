/*
 * Covers route matching and dispatch. Patterns use :name params, *splats and optional groups, and
 * matching ignores case. open sends relative, mostar and added schemes to the matched route's
 * listener with path, query, params, pattern, title, message and context, and hands other URLs to
 * the system as ACTION_VIEW. The last test checks the older route manager on optional words and on
 * URLs that no route or app takes.
 */
package app.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import app.datepicker.AppContext;

import com.dratelix.mostar.MRCore;
import com.dratelix.rollo.RolloRouteManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RouteTableTest {

    // J11 rules: route patterns with named params, splats and optional groups, matched without case
    @Test
    public void patternsMatchNamedParamsSplatsAndOptionalGroups() {
        RouteTable table = new RouteTable();
        table.addRoute("/product/:id", null);
        table.addRoute("/docs(page)", null);
        table.addRoute("/list(/:a)(/:b)", null);
        table.addRoute("/files/*path", null);
        // Matching ignores case, and each :param fills exactly one segment, so a trailing /x
        // fails.
        assertEquals(Arrays.asList("42"), table.matchRoute("/PRODUCT/42").params);
        assertNull(table.matchRoute("/product/42/x"));
        // An optional group may be absent or present as literal text.
        assertTrue(table.matchRoute("/docs") != null && table.matchRoute("/docspage") != null);
        // A missing optional param is a null entry, so params keep one slot per name.
        assertEquals(Arrays.asList("1", null), table.matchRoute("/list/1").params);
        assertEquals(Arrays.asList("1", "2"), table.matchRoute("/list/1/2").params);
        // A splat takes the rest of the path, slashes included.
        assertEquals(Arrays.asList("a/b.txt"), table.matchRoute("/files/a/b.txt").params);
        // An empty path matches nothing.
        assertNull(table.matchRoute(""));
    }

    // J11 rules: relative, mostar and app-route schemes go to the route's listener; others to the system
    @Test
    public void openAndDispatchRouteAppSchemesAndHandOthersOn() {
        // The system start of the https URL below needs this context.
        AppContext.setContext(RuntimeEnvironment.getApplication());
        RouteTable table = new RouteTable();
        final List<Object[]> calls = new ArrayList<>();
        table.addRoute("/product/:id", (path, query, matches, pattern, title, message, context) ->
                calls.add(new Object[]{path, query, matches, pattern, title, message, context}));
        table.blockScheme("shop");
        HashMap<String, Object> context = new HashMap<>(Collections.singletonMap("k", "v"));
        assertTrue(table.open("mostar://product/5?x=1", context, "page"));
        // Host and path form the route path and the query comes without its ?. The title is null,
        // and the message and context come through as given.
        assertEquals(Arrays.asList("/product/5", "x=1", Arrays.asList("5"), "/product/:id", null, "page", context),
                Arrays.asList(calls.get(0)));
        assertTrue(table.open("shop://product/6", null, null) && table.open("/product/7", null, null));
        // Three opens so far: mostar, shop and relative.
        assertEquals(3, calls.size());
        assertFalse(table.open("/nothing", null, null));
        // dispatch takes a parsed Uri and passes a title and message but no context.
        assertTrue(table.dispatch(Uri.parse("storeapp://product/8?y=2"), "T", "msg"));
        assertEquals(Arrays.asList("/product/8", "y=2", Arrays.asList("8"), "/product/:id", "T", "msg", null),
                Arrays.asList(calls.get(3)));
        assertTrue(table.canOpen("tel:123") && table.canOpen("storeapp://product/1"));
        assertFalse(table.canOpen("storeapp://other") || table.canOpen("zzz://a"));
        assertTrue(table.open("https://www.example.com/a", null, null));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://www.example.com/a", started.getDataString());
    }

    // J11 rules (old route table): an optional word after a path, a URL without a scheme, one no app can view
    @Test
    public void oldRouteTableTakesOptionalWordsAndUrlsWithoutOrWithUnknownSchemes() {
        MRCore.init(RuntimeEnvironment.getApplication());
        // With activity checks on, a start that no activity resolves fails, so openUrl on zzz can
        // answer false.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        RolloRouteManager routes = new RolloRouteManager();
        routes.mapRoute("/docs(page)", null);
        assertTrue(routes.tryMatchFragment("/docs") != null && routes.tryMatchFragment("/docspage") != null);
        assertTrue(routes.canOpenUrl("/docs"));
        assertFalse(routes.canOpenUrl("/nothing") || routes.openUrl("zzz://a"));
    }
}
