/*
 * Hosts a map inside a controller, places a marker for each entry in locations, and moves the
 * camera according to userLocationType. viewDidLoad creates the MapView; once the map has loaded,
 * onGoogleMapsReady and then putMarkersAndShowLocation run, adding markers, framing them and
 * finally calling showCurrentLocation. Location fixes come from a LocationObserver with which this
 * controller or anonymous observers register; all of them are kept in observers and removed
 * together by clearObservables. The flags focusUserLocation, waitForLocationFound and
 * hasLocationFound decide whether a fix recentres on the user or frames the nearest place. Resume,
 * pause and destroy are forwarded to the MapView.
 */
package com.dratelix.rollo.ui.map;

import android.annotation.SuppressLint;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Px;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dratelix.rollo.interfaces.RolloRequestPermissionCallback;
import com.dratelix.rollo.ui.RolloOperationController;
import app.web.WebFallback;
import com.dratelix.rollo.utils.location.LocationObserver;
import com.dratelix.uikit.ViewController;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Implements Observer<Location> so observeLocation can register the controller itself; onChanged
 * then handles one fix and unregisters every observer.
 */
public class RolloMapViewController extends ViewController implements android.arch.lifecycle.Observer<Location> {


    /**
     * Generated once when the class is loaded, so every instance gives its MapView the same id.
     */
    public final static int MAPS_VIEW_ID = View.generateViewId();

    /**
     * Duration in milliseconds that animateToLocation passes to animateCamera.
     */
    public final static int ANIMATE_CAMERA_SPEED = 3000;

    /**
     * Text size used by the short createBitmapFromFontIcon overload.
     */
    private final static int DEFAULT_FONT_ICON_TEXT_SIZE = 48;

    // operation data
    public RolloOperationController operation;
    /**
     * Echoed back in respondCommand by dismiss, which then nulls it together with operation, so a
     * second dismiss does nothing.
     */
    public Long invocationId;
    /**
     * Each item is read through the keys "lat", "lon" (Double, Integer or String) and "title";
     * calculateAndFocusPlaceMark also writes a Double under "distance" into every item, changing
     * the caller's maps.
     */
    public List<HashMap<String, Object>> locations;
    public String title;
    /**
     * Selects NOT_SHOW, SHOW or FOCUS handling; any other value matches no case in either switch,
     * so nothing is framed or shown.
     */
    public @UserLocationType int userLocationType;
    /**
     * Only SUB_VIEW changes dismiss, which then removes the container from its parent view.
     */
    public @MapPresentationType int presentationType;

    // map interface
    protected MapView mapView;
    /**
     * Null until onMapReady; animateToLocation, showCurrentLocation and focusCurrentLocation use
     * it without a null check, so they must run only after the map is ready.
     */
    protected GoogleMap googleMap;

    /**
     * Starts with requestAuthorizationIfNeeded's result and is updated by
     * requestPermissionCallback.
     */
    protected boolean hasLocationPermission;
    /**
     * Set by focusCurrentLocation and used up by the next onMyLocationChange.
     */
    protected boolean focusUserLocation;
    /**
     * Asks for nearest-place framing once a fix exists; updateFocusForPlacemark clears it when it
     * gets past its deferral checks.
     */
    protected boolean waitForLocationFound;
    /**
     * Set by the first fix and not reset afterwards, except by viewDidLoad.
     */
    protected boolean hasLocationFound;

    /**
     * Granting reruns showCurrentLocation at once so the location layer and observation start;
     * denial only updates the flag.
     */
    protected RolloRequestPermissionCallback requestPermissionCallback = new RolloRequestPermissionCallback() {
        @Override
        public void onPermissionGranted() {
            hasLocationPermission = true;
            showCurrentLocation();
        }

        @Override
        public void onPermissionDenied() {
            hasLocationPermission = false;
        }
    };

    /**
     * Markers added by putMarkersAndShowLocation, each tagged with its source item;
     * updateFocusForPlacemark uses its size to decide whether there is anything to frame.
     */
    protected List<Marker> _markers = new ArrayList<>();

    protected LocationManager locationManager;

    private LocationObserver locationObserver;
    /**
     * Last non-null fix from onChanged; getUserLocation returns it before asking any provider.
     */
    private Location lastLocation;
    /**
     * Every observer currently registered with locationObserver, so clearObservables can remove
     * all of them.
     */
    private List<Observer<Location>> observers = new ArrayList<>();

    @Override
    public void viewDidLoad() {
        super.viewDidLoad();

        // Created before the map so observeLocation and updateFocusForPlacemark can register with
        // it once markers are placed.
        locationObserver = new LocationObserver(this.getContext());

        // initialize location manager
        locationManager = (LocationManager) this.getContext().getSystemService(Context.LOCATION_SERVICE);

        // check for authorization
        hasLocationPermission = requestAuthorizationIfNeeded();
        // Both start false, so the first focus request waits for a real fix.
        hasLocationFound = false;
        waitForLocationFound = false;

        // enable google maps
        mapView = new MapView(this.getContext(), getGoogleMapOptions());
        mapView.setId(MAPS_VIEW_ID);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentContainer().addView(mapView, params);
        // A null bundle means no saved map state is restored.
        mapView.onCreate(null);
        // The map is stored as soon as it is ready, but markers wait for onMapLoaded, after the
        // map has finished rendering, so the size checks in isMapRendered and calculatePadding see
        // real values.
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap googleMap) {
                RolloMapViewController.this.googleMap = googleMap;
                googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        RolloMapViewController.this.onGoogleMapsReady(googleMap);
                        RolloMapViewController.this.putMarkersAndShowLocation();
                    }
                });
            }
        });
    }

    @Override
    public void viewWillAppear(ViewController from, Boolean animated) {
        super.viewWillAppear(from, animated);
        // mapView is null after destroy, so lifecycle forwarding is skipped then.
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void viewWillDisappear(ViewController to, Boolean animated) {
        super.viewWillDisappear(to, animated);
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void destroy() {
        // dismiss runs first, answering any pending command, removing markers and clearing
        // observers before the MapView is destroyed.
        this.dismiss();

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

    /**
     * Width and height are zero before layout; the bounds-based camera moves below are skipped
     * until the map has a size.
     */
    protected boolean isMapRendered() {
        return mapView != null && mapView.getWidth() != 0 && mapView.getHeight() != 0;
    }

    /**
     * Hook for subclasses, called once the map has loaded and before any marker is placed.
     */
    public void onGoogleMapsReady(GoogleMap googleMap) {
    }

    @Override
    public void onChanged(@Nullable Location location) {
        if (location == null) {
            onMyLocationChangeFail();
        } else {
            lastLocation = location;
            onMyLocationChange(lastLocation);
        }
        clearObservables();
    }

    /**
     * focusUserLocation is used up by the first fix, so later fixes don't recenter. The camera
     * frames a single point with padding of 1% of the shorter side, for example 10px on 1080px.
     */
    public void onMyLocationChange(@NonNull Location location) {
        // Lets updateFocusForPlacemark proceed instead of deferring.
        hasLocationFound = true;

        // focus to user's current location
        if (focusUserLocation) {
            focusUserLocation = false;

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(new LatLng(location.getLatitude(), location.getLongitude()));

            int padding = this.calculatePadding(0.01f);
            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), padding));
        }

        // if marker set to wait, then update the view
        if (waitForLocationFound) {
            // Resumes the framing that updateFocusForPlacemark deferred while no fix existed.
            this.updateFocusForPlacemark();
        }
    }

    public void onMyLocationChangeFail() {
        // With no fix, the camera moves to the default location at zoom 12.
        Location defaultLocation = this.getMockLocation();
        LatLng latLng = new LatLng(defaultLocation.getLatitude(), defaultLocation.getLongitude());
        animateToLocation(latLng, 12);
    }

    public void updateView() {
        // Silently does nothing before the map is ready and laid out.
        if (googleMap == null || !isMapRendered()) return;

        // delete all markers
        this.removeAllMarkers();

        // create locations in google map
        this.putMarkersAndShowLocation();
    }

    public void fitMarkersInMap(@Px int padding) {
        // Nothing to fit when there are no markers.
        if (_markers != null && _markers.size() == 0) {
            return;
        }

        if (!isMapRendered()) {
            return;
        }

        // create bounds that includes all locations
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (Marker m : _markers) {
            builder.include(m.getPosition());
        }

        // if show user location configuration is on then also update the bound
        if (userLocationType == UserLocationType.SHOW) {
            Location location = this.getUserLocation();
            if (location != null) {
                builder.include(new LatLng(location.getLatitude(), location.getLongitude()));
            }
        }

        // only 1 marker available, then animate camera to this marker
        if (_markers.size() == 1) {
            LatLng latLng = _markers.get(0).getPosition();
            this.animateToLocation(latLng, 12);
        }
        // move camera to bounds
        else {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), padding));
        }
    }

    public void dismiss() {
        // Only acts while an operation is attached; the reset below makes later calls do nothing.
        if (this.operation != null && this.operation.glue != null) {

            // respond with nothing
            this.operation.glue.respondCommand(this.invocationId, 0, 1);

            // remove view if presentation type is not modal
            if (this.presentationType == MapPresentationType.SUB_VIEW) {
                ((ViewGroup) container().getParent()).removeView(container());
            }

            // dismiss view controller if necessary
            this.dismissViewControllerAnimated(true, null);

            // reset internal fields
            this.invocationId = null;
            this.operation = null;
            this.removeAllMarkers();
            this.clearObservables();
        }
    }

    /**
     * With forceUpdate the camera moves at once to the best known position or the default; then
     * focusUserLocation is set so the next real fix recentres again, and a fix is requested when
     * permission exists, otherwise the default location is shown.
     */
    @SuppressLint("MissingPermission")
    public void focusCurrentLocation(boolean forceUpdate) {
        // focus to self location after location found
        waitForLocationFound = true;

        // focus to self location even if the location is found
        if (forceUpdate) {
            // A fix at exactly 0,0 counts as missing and is replaced by the default location.
            Location defaultLocation = this.getUserLocation();
            Location finalLocation;
            if (defaultLocation != null
                    && (defaultLocation.getLatitude() != 0 || defaultLocation.getLongitude() != 0))
                finalLocation = defaultLocation;
            else
                finalLocation = this.getMockLocation();

            // Because waitForLocationFound is already true, this call also runs
            // updateFocusForPlacemark; if focusUserLocation was false, that frames the nearest
            // place right away.
            this.onMyLocationChange(finalLocation);
        }

        // find current user location
        waitForLocationFound = true;
        focusUserLocation = true;
        if (hasLocationPermission) {
            googleMap.setMyLocationEnabled(true);
            this.observeLocation();
        } else {
            onMyLocationChangeFail();
        }
    }

    /**
     * Runs last in putMarkersAndShowLocation and again when permission is granted;
     * setMyLocationEnabled is only called when permission is known.
     */
    @SuppressLint("MissingPermission")
    public void showCurrentLocation() {
        switch (userLocationType) {
            case UserLocationType.NOT_SHOW: {
                if (hasLocationPermission)
                    googleMap.setMyLocationEnabled(false);
                break;
            }
            case UserLocationType.SHOW: {
                if (hasLocationPermission) {
                    googleMap.setMyLocationEnabled(true);
                    this.observeLocation();
                } else {
                    onMyLocationChangeFail();
                }
                break;
            }
            case UserLocationType.FOCUS:
                focusCurrentLocation(true);
                break;
        }
    }

    /**
     * Frames the user's position together with the nearest item. While there is no fix or a user
     * recentring is still pending, it only sets waitForLocationFound, and onMyLocationChange calls
     * it again once a fix arrives.
     */
    public void updateFocusForPlacemark() {
        if (_markers.size() < 1) {
            return;
        }

        if (!hasLocationFound || focusUserLocation) {
            waitForLocationFound = true;
            return;
        }

        if (!isMapRendered()) {
            return;
        }

        waitForLocationFound = false;

        // The wait flag is already cleared, so without permission the default location is shown
        // and no later fix will retry the framing.
        if (!hasLocationPermission) {
            onMyLocationChangeFail();
            return;
        }

        Location location = this.getUserLocation();
        // With no fix, a one-off observer does the framing when one arrives; it is listed in
        // observers so clearObservables removes it.
        if (location == null) {
            // TODO check for updates
            Observer<Location> observer = new Observer<Location>() {
                @Override
                public void onChanged(@Nullable Location location1) {
                    if (location1 == null) {
                        onMyLocationChangeFail();
                    } else {
                        RolloMapViewController.this.calculateAndFocusPlaceMark(location1);
                    }
                }
            };
            // The cast requires the controller's context to be an AppCompatActivity.
            this.locationObserver.observe((AppCompatActivity) this.getContext(), observer);
            this.observers.add(observer);

            return;
        }

        this.calculateAndFocusPlaceMark(location);
    }

    /**
     * Stores each item's straight-line distance in metres under "distance", sorts a copy in
     * ascending order and frames the current position with the closest item, padded by 30% of the
     * shorter side. Example: distances 800 and 150 pick the second item, and on a 1080px side the
     * padding is 324px.
     */
    private void calculateAndFocusPlaceMark(@NonNull Location currentLocation) {
        for (HashMap<String, Object> item : locations) {
            Location location = this.getLocationFromItem(item);
            item.put("distance", (double) currentLocation.distanceTo(location));
        }

        // Sorting a copy leaves locations and the marker order unchanged.
        List<HashMap<String, Object>> sortedList = new ArrayList<HashMap<String, Object>>(locations);
        Collections.sort(sortedList, new Comparator<HashMap<String, Object>>() {
            public int compare(HashMap<String, Object> a, HashMap<String, Object> b) {
                Double valA = (Double) a.get("distance");
                Double valB = (Double) b.get("distance");
                return valA.compareTo(valB);
            }
        });

        HashMap<String, Object> nearestPlace = sortedList.get(0);

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()));
        Location nearestLocation = this.getLocationFromItem(nearestPlace);
        builder.include(new LatLng(nearestLocation.getLatitude(), nearestLocation.getLongitude()));

        // fit markers
        int padding = this.calculatePadding(0.30f);
        if (googleMap != null) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), padding));
        }
    }

    /**
     * Overloads reach the three-argument form with zoom 16 by default; bearing and tilt are always
     * reset to 0.
     */
    protected void animateToLocation(Location location) {
        this.animateToLocation(new LatLng(location.getLatitude(), location.getLongitude()));
    }

    protected void animateToLocation(LatLng latLng) {
        this.animateToLocation(latLng, 16);
    }

    protected void animateToLocation(LatLng latLng, int zoom) {
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(latLng)
                .zoom(zoom)
                .bearing(0f)
                .tilt(0f)
                .build();

        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), ANIMATE_CAMERA_SPEED, null);
    }

    /**
     * Null gives the MapView its default options; subclasses may override this.
     */
    protected GoogleMapOptions getGoogleMapOptions() {
        return null;
    }

    /**
     * On SDK 21 and lower it returns true without asking; above that it throws, so a subclass has
     * to override it to request location permission and report the outcome through
     * requestPermissionCallback.
     */
    protected boolean requestAuthorizationIfNeeded() {
        // android 5.*
        if (Build.VERSION.SDK_INT <= 21) {
            return true;
        }

        throw new UnsupportedOperationException("Android Runtime Permission ! Override this function to request LOCATION permission");
    }

    /**
     * Each marker is removed from the map before the list is emptied.
     */
    protected void removeAllMarkers() {
        for (Marker m : this._markers) {
            m.remove();
        }
        this._markers.clear();
    }

    /**
     * A missing key or another value type leaves that coordinate at 0, and a non-numeric String
     * makes parseDouble throw. Example: "41.5" gives 41.5 and Integer 41 gives 41.0.
     */
    protected Location getLocationFromItem(HashMap<String, Object> item) {
        Location location = new Location(LocationManager.PASSIVE_PROVIDER);
        if (item.get("lat") instanceof Double) {
            location.setLatitude((Double) item.get("lat"));
        } else if (item.get("lat") instanceof Integer) {
            location.setLatitude((Integer) item.get("lat"));
        } else if (item.get("lat") instanceof String) {
            location.setLatitude(Double.parseDouble((String) item.get("lat")));
        }

        if (item.get("lon") instanceof Double) {
            location.setLongitude((Double) item.get("lon"));
        } else if (item.get("lon") instanceof Integer) {
            location.setLongitude((Integer) item.get("lon"));
        } else if (item.get("lon") instanceof String) {
            location.setLongitude(Double.parseDouble((String) item.get("lon")));
        }

        return location;
    }

    protected Bitmap createBitmapFromFontIcon(int icon, int width, int height, Typeface typeface, int textColor, int bgColor) {
        return this.createBitmapFromFontIcon(icon, width, height, typeface, textColor, bgColor, DEFAULT_FONT_ICON_TEXT_SIZE, 0);
    }

    /**
     * Draws the character code icon centred on a rounded rectangle of bgColor; radius 0 gives
     * square corners.
     */
    protected Bitmap createBitmapFromFontIcon(int icon, int width, int height, Typeface typeface, int textColor, int bgColor, int textSize, int radius) {
        Paint paint = new Paint();
        paint.setTypeface(typeface);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);

        // draw background
        paint.setColor(bgColor);
        RectF rectF = new RectF(0, 0, width, height);
        c.drawRoundRect(rectF, radius, radius, paint);

        int xPos = (c.getWidth() / 2);
        // ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // to centre the glyph: with ascent -36 and descent 10, yPos is height/2 + 13.
        int yPos = (int) ((c.getHeight() / 2) - ((paint.descent() + paint.ascent()) / 2));

        paint.setColor(textColor);
        // %c turns the int code point into a one-character string.
        c.drawText(String.format("%c", icon), xPos, yPos, paint);
        return bitmap;
    }

    /**
     * Uses the map library's default marker icon.
     */
    protected MarkerOptions markerForLocationItem(@NonNull HashMap<String, Object> item) {
        return this.markerForLocationItem(item, BitmapDescriptorFactory.defaultMarker());
    }

    protected MarkerOptions markerForLocationItem(@NonNull HashMap<String, Object> item, @NonNull Bitmap bitmap) {
        return this.markerForLocationItem(item, BitmapDescriptorFactory.fromBitmap(bitmap));
    }

    protected MarkerOptions markerForLocationItemFromFile(@NonNull HashMap<String, Object> item, @NonNull String filepath) {
        return this.markerForLocationItem(item, BitmapDescriptorFactory.fromFile(filepath));
    }

    protected MarkerOptions markerForLocationItemFromFile(@NonNull HashMap<String, Object> item, @NonNull File file) {
        return this.markerForLocationItem(item, BitmapDescriptorFactory.fromFile(file.getAbsolutePath()));
    }

    protected MarkerOptions markerForLocationItemFromAsset(@NonNull HashMap<String, Object> item, @NonNull String assetName) {
        return this.markerForLocationItem(item, BitmapDescriptorFactory.fromAsset(assetName));
    }

    protected MarkerOptions markerForLocationItemFromResource(@NonNull HashMap<String, Object> item, @DrawableRes int resourceId) {
        return this.markerForLocationItem(item, BitmapDescriptorFactory.fromResource(resourceId));
    }

    /**
     * The title is uppercased with Turkish locale rules, so "i" becomes a dotted capital I; a
     * missing title becomes the text "NULL".
     */
    protected MarkerOptions markerForLocationItem(@NonNull HashMap<String, Object> item, @NonNull BitmapDescriptor bitmapDescriptor) {
        MarkerOptions marker = new MarkerOptions();

        Location location = this.getLocationFromItem(item);
        marker.position(new LatLng(location.getLatitude(), location.getLongitude()));
        marker.title(String.valueOf(item.get("title")).toUpperCase(new Locale("tr")));

        marker.icon(bitmapDescriptor);
        return marker;
    }

    /**
     * Does not remove existing markers; updateView clears them first. NOT_SHOW and SHOW fit all
     * markers with 10% padding, FOCUS hands over to updateFocusForPlacemark, and
     * showCurrentLocation runs last so it can start observing.
     */
    private void putMarkersAndShowLocation() {

        //
        // create all markers
        //
        if (locations != null) {
            Marker marker;
            MarkerOptions options;
            for (HashMap<String, Object> item : locations) {
                options = this.markerForLocationItem(item);

                // create marker
                marker = this.googleMap.addMarker(options);
                marker.setTag(item);

                // store created marker
                _markers.add(marker);
            }
        }

        //
        //  focus to needed locations
        //

        switch (userLocationType) {
            case UserLocationType.NOT_SHOW:
            case UserLocationType.SHOW: {
                this.fitMarkersInMap(calculatePadding(0.1f));
                break;
            }

            case UserLocationType.FOCUS: {
                this.updateFocusForPlacemark();
                break;
            }
        }

        // show current user location after finishing updateFocus operations
        this.showCurrentLocation();
    }

    /**
     * Uses the content container's current size, so it returns 0 before layout.
     */
    @Px
    private int calculatePadding(float p) {
        // Fraction of the container's shorter side, truncated: 0.1f on 1080px gives 108px.
        return (int) (Math.min(this.contentContainer().getWidth(), this.contentContainer().getHeight()) * p);
    }

    /**
     * Locale.US forces a dot as the decimal separator, and %f prints six fraction digits, e.g.
     * 41.0136 becomes 41.013600.
     */
    protected void openGoogleMapsWithCoordinate(LatLng coordinate) {
        String mapsUrl = String.format(Locale.US, "http://maps.google.com/maps?q=%f,%f", coordinate.latitude, coordinate.longitude);
        WebFallback.open(this.getContext(), mapsUrl, false);
    }

    protected void openAppleMapsWithCoordinate(LatLng coordinate) {
        String mapsUrl = String.format(Locale.US, "http://maps.apple.com/maps?q=%f,%f", coordinate.latitude, coordinate.longitude);
        WebFallback.open(this.getContext(), mapsUrl, false);
    }

    protected void openYandexMapsWithCoordinate(LatLng coordinate) {
        // This query format takes longitude first for both the point and the centre parameters.
        String mapsUrl = String.format(Locale.US, "http://maps.yandex.com/?pt=%f,%f&ll=%f,%f", coordinate.longitude, coordinate.latitude, coordinate.longitude, coordinate.latitude);
        WebFallback.open(this.getContext(), mapsUrl, false);
    }

    protected Location getMockLocation() {
        // Default coordinate ISTANBUL -> + 41.013600, + 28.955000
        Location location = new Location(LocationManager.PASSIVE_PROVIDER);
        location.setLatitude(41.013600);
        location.setLongitude(28.955000);
        return location;
    }

    @SuppressLint("MissingPermission")
    private Location getUserLocation() {
        if (lastLocation != null) return this.lastLocation;

        Location bestLocation = null;
        if (hasLocationPermission) {
            Location tmpLocation;
            for (String provider : locationManager.getAllProviders()) {
                tmpLocation = locationManager.getLastKnownLocation(provider);
                if (tmpLocation == null) {
                    continue;
                }
                if (bestLocation == null || bestLocation.getAccuracy() > tmpLocation.getAccuracy()) {
                    bestLocation = tmpLocation;
                }
            }
        }
        return bestLocation;
    }

    private void observeLocation() {
        this.locationObserver.observe((AppCompatActivity) this.getContext(), this);

        // The contains check keeps this controller listed once, even though the observe call above
        // is repeated on each invocation.
        if (!observers.contains(this))
            this.observers.add(this);
    }

    private void clearObservables() {
        // Each observer is unregistered from locationObserver before the list is emptied.
        for (Observer<Location> observer : observers) {
            this.locationObserver.removeObserver(observer);
        }
        this.observers.clear();
    }
}
