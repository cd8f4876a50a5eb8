package mapmodel;

import com.google.android.gms.maps.model.BitmapDescriptor;

/** The image a marker is drawn with. */
public class MarkerStyle {

    public final BitmapDescriptor descriptor;

    public MarkerStyle(BitmapDescriptor descriptor) {
        this.descriptor = descriptor;
    }
}
