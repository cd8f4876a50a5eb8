package maps;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import geo.GeoCoordinates;

/** A map of one of the device's map services (mapviews.*), with the lifecycle of its screen. */
public interface MapView {

    View getView();

    void onCreate(Bundle savedInstanceState);

    void onResume();

    void onPause();

    void onDestroy();

    void setOnMapReadyListener(MapReadyListener listener);

    /** Does nothing before the map is ready. */
    void addMarker(GeoCoordinates coordinates, Bitmap icon);

    /** Does nothing before the map is ready. */
    void moveCamera(GeoCoordinates coordinates, float zoom);
}
