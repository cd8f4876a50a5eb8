/*
 * Builds marker styles from Google Maps bitmap descriptors; defaultStyle gives the standard pin.
 */
package mapmodel;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;

/** Ready-made marker styles. */
public final class MarkerStyles {

    private MarkerStyles() {
    }

    public static MarkerStyle defaultStyle() {
        return new MarkerStyle(BitmapDescriptorFactory.defaultMarker());
    }
}
