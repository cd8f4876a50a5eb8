/*
 * Static pass-throughs to CameraUpdateFactory, producing the updates that GoogleMapHandle's
 * moveCamera or animateCamera apply.
 */
package mapsdk;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

/** Camera moves for GoogleMapHandle. */
public final class CameraUpdates {

    private CameraUpdates() {
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        // padding is in px and kept clear around the bounds; this form needs the map to be laid
        // out first.
        return CameraUpdateFactory.newLatLngBounds(bounds, padding);
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return CameraUpdateFactory.newCameraPosition(position);
    }
}
