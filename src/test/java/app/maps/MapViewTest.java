/*
 * Checks that ui.mapView places one map view with one marker per location, in list order, and that
 * an empty data map removes the view, clears the markers and drops the controller. A second test
 * builds a maps link under a locale whose decimal separator is a comma and expects points.
 */
package app.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.dratelix.ikea.activity.RootActivity;
import com.dratelix.rollo.ui.HybridPageController;
import com.dratelix.rollo.ui.map.RolloMapViewController;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import host.Host;
import host.Page;
import host.ServedTest;
import host.Views;

/** J25: ui.mapView {t, o, r, l, cl} shows the map with one marker per location (MapViewController); empty data dismisses it. */
@RunWith(RobolectricTestRunner.class)
public class MapViewTest extends ServedTest {
    private final Host host = new Host();

    /**
     * Keys and values alternate; a repeated key keeps its last value.
     */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    // J25
    @Test
    public void mapViewShowsTheMarkersAndEmptyDataDismissesIt() throws Exception {
        RootActivity root = (RootActivity) host.launchAppWithStore(1);
        Page home = Page.find(root, "/home");
        List<Object> stores = Arrays.asList(map("lat", 41.1, "lon", 29.0, "title", "Umraniye"), map("lat", 40.9, "lon", 29.2, "title", "Kartal"));
        // The locations go in l, and each one's lat and lon become one marker, so two stores give
        // two markers.
        home.exec(host, "ui.mapView", map("t", "Stores", "o", 1, "r", map("size", map("width", 300, "height", 200)), "l", stores, "cl", 0));
        // Five steps give the map and its markers time to appear before the checks.
        for (int i = 0; i < 5; i++) host.step();

        HybridPageController page = (HybridPageController) root.getMainController().getTopController();
        MapViewController mapController = page.mapViewController;
        assertEquals(1, Views.find(root.getWindow().getDecorView(), mapsdk.MapView.class).size());
        assertEquals(2, mapController.markers.size());
        // Markers keep the order of l: the first is at latitude 41.1 and the second at longitude
        // 29.2.
        assertEquals(41.1, mapController.markers.get(0).getPosition().latitude, 1e-9);
        assertEquals(29.2, mapController.markers.get(1).getPosition().longitude, 1e-9);

        // Empty data answers with status 1 and text "0", then tears the map down.
        String dismissed = home.exec(host, "ui.mapView", Collections.emptyMap());
        assertTrue(dismissed, dismissed.matches("mostar\\.respond\\(\\d+, 1,\"0\"\\)"));
        assertEquals(0, Views.find(root.getWindow().getDecorView(), mapsdk.MapView.class).size());
        assertEquals(0, mapController.markers.size());
        assertNull(mapController.controller);
    }

    // J25 rules: the map links give coordinates with a decimal point under a comma locale
    @Test
    public void mapLinksKeepTheDecimalPointUnderACommaLocale() {
        Locale locale = Locale.getDefault();
        // The Turkish locale writes decimals with a comma, so a format bound to the locale would
        // give 41,100000.
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            final Activity activity = Robolectric.buildActivity(Activity.class).get();
            // The double-brace block sets the context and opens the link from inside the
            // controller's own initializer.
            new RolloMapViewController() {{
                setContext(activity);
                openGoogleMapsWithCoordinate(new LatLng(41.1, 29.0));
            }};
            // Each coordinate has six decimals with a point, and the two are joined by a comma.
            assertEquals("http://maps.google.com/maps?q=41.100000,29.000000", shadowOf(activity).getNextStartedActivity().getDataString());
        } finally {
            // Restored so later tests see the usual default locale.
            Locale.setDefault(locale);
        }
    }
}
