/*
 * Wraps a GoogleMap so callers use the app's marker types: addMarker unwraps MarkerOptions and
 * wraps the marker that comes back, while the camera, my-location and load calls forward directly.
 */
package mapsdk;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;

import mapmodel.Marker;
import mapmodel.MarkerOptions;

/** The map that MapViewController draws on: markers, camera and the my-location layer. */
public class GoogleMapHandle {

    public interface MapLoadedListener {
        void onMapLoaded();
    }

    private final GoogleMap map;

    public GoogleMapHandle(GoogleMap map) {
        this.map = map;
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(map.addMarker(options.getOptions()));
    }

    public void moveCamera(CameraUpdate update) {
        map.moveCamera(update);
    }

    public void animateCamera(CameraUpdate update, int durationMs, GoogleMap.CancelableCallback callback) {
        // durationMs sets the animation length; the callback hears whether it finished or was
        // cancelled.
        map.animateCamera(update, durationMs, callback);
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Turning the layer on needs the location permission granted, or the map throws a
        // SecurityException.
        map.setMyLocationEnabled(enabled);
    }

    public void setOnMapLoadedCallback(final MapLoadedListener listener) {
        // A new adapter replaces any earlier load callback, so only the last listener set hears
        // onMapLoaded.
        map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                listener.onMapLoaded();
            }
        });
    }
}
