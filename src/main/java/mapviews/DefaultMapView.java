/*
 * Puts a plain light-grey View where a map would be, and every lifecycle, listener, marker and
 * camera call does nothing. Callers can keep to the same MapView interface with or without a map,
 * but a registered ready listener is never called.
 */
package mapviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import geo.GeoCoordinates;
import maps.MapReadyListener;
import maps.MapView;

/** For devices with no map service: an empty grey area that is never ready and shows no marker. */
public class DefaultMapView implements MapView {

    /**
     * Created once in the constructor and returned by every getView call, so the same view stays
     * in the layout.
     */
    private final View view;

    public DefaultMapView(Context context) {
        view = new View(context);
        view.setBackgroundColor(Color.LTGRAY);
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }

    /**
     * The listener is dropped, so nothing is ever told that this map is ready.
     */
    @Override
    public void setOnMapReadyListener(MapReadyListener listener) {
    }

    @Override
    public void addMarker(GeoCoordinates coordinates, Bitmap icon) {
    }

    @Override
    public void moveCamera(GeoCoordinates coordinates, float zoom) {
    }
}
