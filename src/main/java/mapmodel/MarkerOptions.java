/*
 * Builds Google Maps marker options through setters; GoogleMapHandle.addMarker reads the result
 * with getOptions.
 */
package mapmodel;

import com.google.android.gms.maps.model.LatLng;

/** Position, title and style of a marker to add. */
public class MarkerOptions {

    private final com.google.android.gms.maps.model.MarkerOptions options = new com.google.android.gms.maps.model.MarkerOptions();

    public void setPosition(LatLng position) {
        options.position(position);
    }

    public void setTitle(String title) {
        options.title(title);
    }

    public void setIcon(MarkerStyle style) {
        options.icon(style.descriptor);
    }

    /**
     * Returns the same instance every time, so setters called afterward still change it.
     */
    public com.google.android.gms.maps.model.MarkerOptions getOptions() {
        return options;
    }
}
