package mapmodel;

import com.google.android.gms.maps.model.LatLng;

/** A marker on the map, carrying the data it was made from. */
public class Marker {

    private final com.google.android.gms.maps.model.Marker marker;

    public Marker(com.google.android.gms.maps.model.Marker marker) {
        this.marker = marker;
    }

    public void setData(Object data) {
        marker.setTag(data);
    }

    public LatLng getPosition() {
        return marker.getPosition();
    }

    public void remove() {
        marker.remove();
    }
}
