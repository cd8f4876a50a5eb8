/*
 * Location updates as LiveData: requestUpdates ties an observer to an activity's lifecycle.
 * LiveData calls onActive when the first active observer appears, and that registers the inner
 * listener on each enabled provider. onInactive unregisters it once no active observer is left.
 * Each fix reaches observers through setValue.
 */
package location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

/**
 * Device location updates from every enabled provider, given to observers while their activity is
 * started. The providers are listened to only while someone observes.
 */
public class LocationRequester extends LiveData<Location> {

    private final LocationManager locationManager;
    /**
     * A separate listener object, so removeUpdates in onInactive drops exactly what onActive
     * registered.
     */
    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            setValue(location);
        }
    };

    public LocationRequester(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void requestUpdates(AppCompatActivity activity, Observer<Location> observer) {
        observe(activity, observer);
    }

    public void removeListener(Observer<Location> observer) {
        removeObserver(observer);
    }

    @SuppressLint("MissingPermission")
    @Override
    protected void onActive() {
        try {
            // getProviders(true) lists only the providers enabled at this moment; one enabled
            // later gets no request until the next onActive.
            for (String provider : locationManager.getProviders(true)) {
                // Delivery on the main looper keeps setValue on the main thread, as LiveData
                // requires.
                locationManager.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            // Without the permission no update comes.
        }
    }

    @Override
    protected void onInactive() {
        locationManager.removeUpdates(listener);
    }
}
