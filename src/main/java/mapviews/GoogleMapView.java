/*
 * Adapts a Google Play services MapView to the app's MapView interface. The host forwards its
 * lifecycle calls to the wrapped view. onCreate also asks for the map asynchronously, and once the
 * map arrives it is kept in map and the registered listener is told. Marker and camera calls made
 * before then are dropped, not queued, so callers wait for the ready listener first.
 */
package mapviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import geo.GeoCoordinates;
import maps.MapReadyListener;
import maps.MapView;

/** A Google map. */
public class GoogleMapView implements MapView {

    private final com.google.android.gms.maps.MapView mapView;
    /**
     * Null until the map-ready callback set up in onCreate runs; addMarker and moveCamera return
     * early while it is null.
     */
    private GoogleMap map;
    /**
     * Read only when the map arrives, so a listener set after that moment is never called.
     */
    private MapReadyListener listener;

    public GoogleMapView(Context context) {
        mapView = new com.google.android.gms.maps.MapView(context, null);
    }

    @Override
    public View getView() {
        return mapView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mapView.onCreate(savedInstanceState);
        // Requested right after the wrapped view's own onCreate, because the view must be created
        // before its map can be fetched.
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                if (listener != null) listener.onMapReady();
            }
        });
    }

    @Override
    public void onResume() {
        mapView.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        mapView.onDestroy();
    }

    @Override
    public void setOnMapReadyListener(MapReadyListener listener) {
        this.listener = listener;
    }

    @Override
    public void addMarker(GeoCoordinates coordinates, Bitmap icon) {
        // A marker added before the map is ready is lost, not kept for later.
        if (map == null) return;
        map.addMarker(new MarkerOptions().position(new LatLng(coordinates.latitude, coordinates.longitude))
                .icon(BitmapDescriptorFactory.fromBitmap(icon)));
    }

    @Override
    public void moveCamera(GeoCoordinates coordinates, float zoom) {
        if (map == null) return;
        // Jumps without animation; a fresh CameraPosition.Builder leaves bearing and tilt at zero
        // instead of keeping the current camera's.
        map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                .target(new LatLng(coordinates.latitude, coordinates.longitude)).zoom(zoom).build()));
    }
}
