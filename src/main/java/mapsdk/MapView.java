/*
 * Wraps the Google Play services map view so a caller gets its map as a GoogleMapHandle through a
 * MapReadyListener instead of the raw GoogleMap callback.
 */
package mapsdk;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;

/** The map view of MapViewController; hands its map out as a GoogleMapHandle. */
public class MapView extends com.google.android.gms.maps.MapView {

    public MapView(Context context, GoogleMapOptions options) {
        super(context, options);
    }

    public void getMapAsync(final MapReadyListener listener) {
        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // Each time the service reports the map ready, a new handle wraps it before the
                // listener hears of it.
                listener.onReady(new GoogleMapHandle(googleMap));
            }
        });
    }
}
