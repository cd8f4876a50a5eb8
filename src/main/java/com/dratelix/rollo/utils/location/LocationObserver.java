/*
 * Exposes location fixes as LiveData: onActive registers this object as listener on whichever of
 * the GPS and network providers are enabled, each fix goes to setValue, and onInactive unregisters
 * from every provider in one call.
 */
package com.dratelix.rollo.utils.location;

import android.annotation.SuppressLint;
import android.arch.lifecycle.LiveData;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * The device location as LiveData: while observed it listens to the GPS and network providers and
 * passes each fix on. The caller checks the location permission before observing.
 */
public class LocationObserver extends LiveData<Location> implements LocationListener {
    private final LocationManager locationManager;

    public LocationObserver(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @SuppressLint("MissingPermission")
    @Override
    protected void onActive() {
        // Each provider is tried on its own, so a failure on GPS still lets the network provider
        // register. A disabled provider is skipped until the next onActive, since
        // onProviderEnabled does nothing.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                // A minimum time and distance of zero ask for every fix the provider produces.
                if (locationManager.isProviderEnabled(provider))
                    locationManager.requestLocationUpdates(provider, 0, 0, this);
            } catch (SecurityException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onInactive() {
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // setValue needs the main thread; without a looper argument, updates come on the thread
        // that registered, and that is the main thread in onActive.
        setValue(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
