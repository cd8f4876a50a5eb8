/*
 * Shows a list of location entries as map markers and moves the camera according to locationMode.
 * viewDidLoad creates the MapView and asks for location permission. Once the map has loaded,
 * onMapReady runs, then setupMarkers adds markers, frames them and applies the location mode.
 * Location updates arrive through onChanged, since the controller observes Location itself; the
 * first update centers the camera and then unsubscribes every listener. The flags
 * locationReceived, pendingCenter and pendingUpdate hold camera framing back until a location has
 * arrived and the view has a size. dismissMap reports back through the controller's glue, then
 * removes markers and listeners.
 */
package app.maps;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.dratelix.rollo.ui.HybridPageController;
import com.dratelix.uikit.ViewController;

import mapevents.MapEventCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import location.LocationRequester;

import permission.PermissionCallback;
import permission.PermissionHelper;

import mapsdk.CameraUpdates;
import mapsdk.GoogleMapHandle;
import mapsdk.MapReadyListener;
import mapsdk.MapView;

import mapmodel.Marker;
import mapmodel.MarkerOptions;
import mapmodel.MarkerStyle;
import mapmodel.MarkerStyles;

public class MapViewController extends ViewController implements Observer<Location> {

    /**
     * Generated once when the class loads, so every instance gives its MapView the same id.
     */
    public static final int mapViewId = View.generateViewId();

    /**
     * Set from requestLocationPermission in viewDidLoad, or later by onGranted.
     */
    protected boolean locationPermitted;
    /**
     * Set true by centerOnLocation and reset on each viewDidLoad; updateCamera defers until it is
     * true.
     */
    protected boolean locationReceived;
    /**
     * Set by startLocating and consumed by the next centerOnLocation.
     */
    protected boolean pendingCenter;
    /**
     * Set when updateCamera has to wait, and cleared once it runs; centerOnLocation retries while
     * it is set.
     */
    protected boolean pendingUpdate;
    private LocationRequester locationRequester;
    protected LocationManager locationManager;
    /**
     * Cached from onChanged; findLastKnownLocation prefers it to any provider.
     */
    private Location lastLocation;
    /**
     * Each entry is read through "lat", "lon" and "title"; fitNearestBounds also writes "distance"
     * into it.
     */
    public List<HashMap<String, Object>> locations;
    protected MapEventCallback mapCallback;
    /**
     * Kept in the same order as locations, and each marker carries its source map.
     */
    protected List<Marker> markers = new ArrayList<>();
    protected MapView mapView;
    /**
     * Null until the getMapAsync callback in viewDidLoad.
     */
    protected GoogleMapHandle googleMap;
    /**
     * Holds every observer registered with locationRequester, so removeLocationListeners can
     * unregister them all.
     */
    private List<Observer<Location>> locationListeners;
    public int locationMode;
    public int presentationStyle;
    public String title;
    public HybridPageController controller;
    public Long modelId;

    public MapViewController() {
        // An empty anonymous callback keeps mapCallback non-null.
        this.mapCallback = new MapEventCallback() {};
        this.locationListeners = new ArrayList();
    }

    /**
     * Needs googleMap to be set; it is called only after the map has loaded, or from reload.
     */
    private void setupMarkers() {
        if (this.locations != null) {
            for (HashMap<String, Object> locationData : locations) {
                MarkerOptions options = markerOptionsFor(locationData);
                Marker marker = this.googleMap.addMarker(options);
                marker.setData(locationData);
                markers.add(marker);
            }
        }
        // Modes 0 and 1 frame all markers with padding of 10% of the shorter side. Mode 2 waits for
        // the device location through updateCamera.
        switch (this.locationMode) {
            case 0:
            case 1:
                fitBounds(widthFraction(0.1f));
                break;
            case 2:
                updateCamera();
                break;
        }
        // Runs after framing, so in mode 2 startLocating can move the camera again.
        applyLocationMode();
    }

    /**
     * Writes a Double "distance" into every map in locations, then frames the given point and the
     * nearest entry with padding of 30% of the shorter side. locations must be non-null and
     * non-empty, or get(0) fails.
     */
    private void fitNearestBounds(Location location) {
        // Mutates the caller's maps: a distance of 1523.4 m is stored as the Double 1523.4 under
        // "distance".
        for (HashMap<String, Object> locationData : locations) {
            Location locationItem = toLocation(locationData);
            float distance = location.distanceTo(locationItem);
            locationData.put("distance", (double) distance);
        }
        // Sorts a copy, so the order of locations, and with it the order of markers, is left
        // unchanged.
        List<HashMap<String, Object>> locationsSorted = new ArrayList<>(this.locations);
        Collections.sort(locationsSorted, new Comparator<HashMap<String, Object>>() {
            @Override
            public int compare(HashMap<String, Object> a, HashMap<String, Object> b) {
                Double distA = (Double) a.get("distance");
                Double distB = (Double) b.get("distance");
                // Sorts ascending, so index 0 is the nearest; every entry has a distance because
                // of the loop above.
                return distA.compareTo(distB);
            }
        });
        HashMap<String, Object> nearestData = locationsSorted.get(0);
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(new LatLng(location.getLatitude(), location.getLongitude()));
        Location nearestLocation = toLocation(nearestData);
        builder.include(new LatLng(nearestLocation.getLatitude(), nearestLocation.getLongitude()));
        int padding = widthFraction(0.3f);

        if (this.googleMap != null) {
            this.googleMap.moveCamera(CameraUpdates.newLatLngBounds(builder.build(), padding));
        }
    }

    /**
     * A fraction of the shorter side, 0 before layout: 1080 x 1920 px and frac 0.3 give 324.
     */
    private int widthFraction(float frac) {
        return (int) (Math.min(contentContainer().getWidth(), contentContainer().getHeight()) * frac);
    }

    /**
     * Removes this controller and any temporary observers from updateCamera; called after the
     * first onChanged and on dismiss.
     */
    private void removeLocationListeners() {
        for (Observer<Location> listener : this.locationListeners) {
            this.locationRequester.removeListener(listener);
        }
        this.locationListeners.clear();
    }

    @SuppressLint("MissingPermission")
    private Location findLastKnownLocation() {
        // A cached update wins even when it is old.
        Location found = lastLocation;
        if (found != null) return found;

        Location bestLocation = null;
        // Without permission no provider is queried, so the result is null unless a location was
        // cached.
        if (locationPermitted) {
            List<String> providers = locationManager.getAllProviders();
            for (String provider : providers) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location == null) continue;
                // A smaller accuracy radius is better: a 5 m fix replaces a 30 m one.
                if (bestLocation == null || bestLocation.getAccuracy() > location.getAccuracy()) {
                    bestLocation = location;
                }
            }
        }
        return bestLocation;
    }

    private void subscribeLocationUpdates() {
        // getContext must be an AppCompatActivity, or the cast throws.
        AppCompatActivity activity = (AppCompatActivity) getContext();
        this.locationRequester.requestUpdates(activity, this);
        // The contains check stops a duplicate entry when both applyLocationMode and startLocating
        // subscribe.
        if (!locationListeners.contains(this)) {
            locationListeners.add(this);
        }
    }

    @Override
    public void onChanged(Location location) {
        // A null update falls back to the default location.
        if (location == null) {
            this.centerOnDefault();
        } else {
            this.lastLocation = location;
            this.centerOnLocation(location);
        }
        // The subscription is one-shot: the first update ends every registered listener.
        this.removeLocationListeners();
    }

    /**
     * A hook for subclasses, called after the map has loaded and before the markers are added.
     */
    public void onMapReady(GoogleMapHandle map) {

    }

    /**
     * pendingCenter is used once, framing the single point with padding of 1% of the shorter side.
     * A deferred updateCamera runs afterwards.
     */
    public void centerOnLocation(Location location) {
        // Setting this before updateCamera runs below lets that call go ahead instead of deferring
        // again.
        locationReceived = true;
        if (pendingCenter) {
            pendingCenter = false;

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(new LatLng(location.getLatitude(), location.getLongitude()));

            int padding = widthFraction(0.01f);
            googleMap.moveCamera(CameraUpdates.newLatLngBounds(builder.build(), padding));
        }
        if (this.pendingUpdate) {
            updateCamera();
        }
    }

    public void centerOnDefault() {
        Location defLocation = defaultLocation();
        // Zoom 12, animated over 3000 ms by moveCamera.
        this.moveCamera(new LatLng(defLocation.getLatitude(), defLocation.getLongitude()), 12);
    }

    protected void clearMarkers() {
        for (Marker marker : markers) marker.remove();
        markers.clear();
    }

    /**
     * Asks for the location permission when it is not held. viewDidLoad stores the result in
     * locationPermitted; a grant that comes later sets it and applies the location mode.
     */
    protected boolean requestLocationPermission() {
        // A one-element array lets the anonymous callback write a value that is read at the
        // return.
        final boolean[] granted = {false};
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        PermissionHelper.request((Activity) getContext(), permissions, true, new PermissionCallback() {
            @Override
            public void onGranted() {
                granted[0] = true;
                locationPermitted = true;
                // Before the map exists, setupMarkers applies the mode itself later.
                if (googleMap != null) applyLocationMode();
            }

            @Override
            public void onDenied() {
            }
        });
        return granted[0];
    }

    @SuppressLint("MissingPermission")
    public void applyLocationMode() {
        // Mode 0 hides the my-location layer; mode 1 shows it and subscribes, or falls back to the
        // default; mode 2 centers through startLocating.
        switch (this.locationMode) {
            case 0:
                if (locationPermitted) {
                    googleMap.setMyLocationEnabled(false);
                }
                break;
            case 1:
                if (locationPermitted) {
                    googleMap.setMyLocationEnabled(true);
                    this.subscribeLocationUpdates();
                } else {
                    centerOnDefault();
                }
                break;
            case 2:
                this.startLocating(true);
                break;
        }
    }

    public void updateCamera() {
        // With no markers there is nothing to frame, and pendingUpdate is left as it is.
        if (markers.size() < 1) return;
        // Runs only when a location has arrived and the one-shot centering is done; otherwise it
        // defers until centerOnLocation calls it again.
        if (locationReceived && !pendingCenter) {
            // Returning here leaves pendingUpdate set, so a later centerOnLocation tries again.
            if (!isMapReady()) return;
            this.pendingUpdate = false;
            if (!locationPermitted) {
                centerOnDefault();
                return;
            }
            Location lastLocation = this.findLastKnownLocation();
            // With no location known, a temporary observer is subscribed; it stays registered
            // until removeLocationListeners runs.
            if (lastLocation == null) {
                AppCompatActivity activity = (AppCompatActivity) getContext();
                Observer<Location> tmpListener = new Observer<Location>() {
                    @Override
                    public void onChanged(Location location) {
                        if (MapViewController.this.lastLocation == null) {
                            centerOnDefault();
                        } else {
                            fitNearestBounds(location);
                        }
                    }
                };

                locationRequester.requestUpdates(activity, tmpListener);
                locationListeners.add(tmpListener);
            } else {
                fitNearestBounds(lastLocation);
            }
        } else {
            this.pendingUpdate = true;
        }
    }

    public void reload() {
        // Needs both the map handle and a laid-out view, because setupMarkers frames by size.
        if (googleMap != null && isMapReady()) {
            clearMarkers();
            setupMarkers();
        }
    }

    @Override
    public void destroy() {
        // dismissMap runs first; mapView is destroyed only after super.destroy.
        dismissMap();
        super.destroy();

        if (mapView != null) {
            mapView.onDestroy();
            mapView = null;
        }
    }

    @Override
    public Boolean disposeOnDismissed() {
        return false;
    }

    protected void moveCamera(LatLng latLng, int zoom) {
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(latLng)
                .zoom(zoom)
                .bearing(0)
                .tilt(0)
                .build();
        this.googleMap.animateCamera(CameraUpdates.newCameraPosition(cameraPosition), 3000, null);
    }

    public void dismissMap() {
        // Runs only when presented through a controller with glue, so nothing is torn down
        // otherwise.
        if (this.controller != null && this.controller.glue != null) {
            this.controller.glue.respondWith(this.modelId, 0, 1);

            if (presentationStyle == 1) {
                ((ViewGroup) container().getParent()).removeView(container());
            }
            this.dismissViewControllerAnimated(true, null);

            // Clearing controller makes a second call, such as the one from destroy, do nothing.
            this.modelId = null;
            this.controller = null;

            this.clearMarkers();
            this.removeLocationListeners();
        }
    }

    public void fitBounds(int padding) {
        if (markers != null && markers.size() == 0) return;
        if (!isMapReady()) return;

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (Marker marker : markers) {
            builder.include(marker.getPosition());
        }
        // Mode 1 also fits the user's own location into the bounds.
        if (locationMode == 1) {
            Location myLocation = findLastKnownLocation();
            if (myLocation != null) {
                builder.include(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()));
            }
        }
        // One marker gives a single-point bounds, so it zooms to level 12 and the builder goes
        // unused.
        if (markers.size() == 1) {
            this.moveCamera(markers.get(0).getPosition(), 12);
        } else {
            googleMap.moveCamera(CameraUpdates.newLatLngBounds(builder.build(), padding));
        }
    }

    @SuppressLint("MissingPermission")
    public void startLocating(boolean center) {
        // Setting this before centering means centerOnLocation also runs updateCamera. With
        // pendingCenter still false, that call sees locationReceived true and frames the markers.
        this.pendingUpdate = true;
        if (center) {
            Location lastLoc = this.findLastKnownLocation();
            // A fix at exactly 0,0 is treated as no fix and replaced by the default.
            if (lastLoc == null || lastLoc.getLatitude() == 0.0 && lastLoc.getLongitude() == 0.0) {
                lastLoc = this.defaultLocation();
            }
            this.centerOnLocation(lastLoc);
        }
        this.pendingUpdate = true;
        // Set after the first centering, so the next real update centers once more.
        this.pendingCenter = true;

        if (locationPermitted) {
            googleMap.setMyLocationEnabled(true);
            this.subscribeLocationUpdates();
        } else {
            centerOnDefault();
        }
    }


    protected GoogleMapOptions createMapOptions() {
        // Null options; subclasses can override this.
        return null;
    }

    /**
     * "lat" and "lon" may be a Double, an Integer or a numeric String, so "41.5" gives 41.5. Other
     * types or missing keys leave 0.0, and a non-numeric string throws NumberFormatException.
     */
    protected Location toLocation(HashMap<String, Object> item) {
        Location location = new Location("passive");
        if (item.get("lat") instanceof Double) {
            location.setLatitude((double) item.get("lat"));
        } else if (item.get("lat") instanceof Integer) {
            location.setLatitude((int) item.get("lat"));
        } else if (item.get("lat") instanceof String) {
            String str = (String) item.get("lat");
            location.setLatitude(Double.parseDouble(str));
        }

        if (item.get("lon") instanceof Double) {
            location.setLongitude((double) item.get("lon"));
        } else if (item.get("lon") instanceof Integer) {
            location.setLongitude((int) item.get("lon"));
        } else if (item.get("lon") instanceof String) {
            String str = (String) item.get("lon");
            location.setLongitude(Double.parseDouble(str));
        }
        return location;
    }

    /**
     * Used when permission is missing, when an update is null or when a fix is 0,0.
     */
    protected Location defaultLocation() {
        Location location = new Location("passive");
        location.setLatitude(41.0136);
        location.setLongitude(28.955);
        return location;
    }


    @Override
    public void viewDidLoad() {
        super.viewDidLoad();


        // Both must exist before any permission grant or location update uses them.
        this.locationRequester = new LocationRequester(this.getContext());
        locationManager = (LocationManager) this.getContext().getSystemService(Context.LOCATION_SERVICE);
        this.locationPermitted = requestLocationPermission();


        // Reset on each load, so camera framing waits for a new location.
        locationReceived = false;
        pendingUpdate = false;
        this.mapView = new MapView(getContext(), createMapOptions());
        this.mapView.setId(mapViewId);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );

        contentContainer().addView(mapView, layoutParams);


        // Null means no saved state is restored.
        this.mapView.onCreate(null);
        this.mapView.getMapAsync(new MapReadyListener() {
            @Override
            public void onReady(GoogleMapHandle map) {
                // The handle is stored at once, but markers wait for the loaded callback, when the
                // view has a size for padding.
                googleMap = map;
                map.setOnMapLoadedCallback(new GoogleMapHandle.MapLoadedListener() {
                    @Override
                    public void onMapLoaded() {
                        onMapReady(map);
                        setupMarkers();
                    }
                });
            }
        });
    }


    @Override
    public void viewWillAppear(ViewController from, Boolean animated) {
        super.viewWillAppear(from, animated);
        // Forwards the lifecycle to the MapView, which needs onResume and onPause.
        if (this.mapView != null) {
            this.mapView.onResume();
        }
    }

    @Override
    public void viewWillDisappear(ViewController into, Boolean animated) {
        super.viewWillDisappear(into, animated);
        if (this.mapView != null) {
            this.mapView.onPause();
        }
    }


    protected boolean isMapReady() {
        // A zero width or height means the view is not laid out yet, and bounds with padding need
        // a size.
        return mapView != null && mapView.getWidth() != 0 && mapView.getHeight() != 0;
    }

    protected MarkerOptions markerOptionsFor(HashMap<String, Object> item) {
        return buildMarkerOptions(item, MarkerStyles.defaultStyle());
    }

    protected MarkerOptions buildMarkerOptions(HashMap<String, Object> item, MarkerStyle markerStyle) {
        MarkerOptions markerOptions = new MarkerOptions();
        Location location = toLocation(item);
        markerOptions.setPosition(new LatLng(location.getLatitude(), location.getLongitude()));
        // Turkish case rules turn "istanbul" into "İSTANBUL"; a missing title becomes "NULL"
        // through String.valueOf.
        markerOptions.setTitle(String.valueOf(item.get("title")).toUpperCase(new Locale("tr")));
        markerOptions.setIcon(markerStyle);
        return markerOptions;
    }


}
