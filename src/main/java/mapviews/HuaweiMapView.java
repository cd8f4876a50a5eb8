package mapviews;

import android.content.Context;

/**
 * A map for devices with Huawei services. Huawei's map kit is served by no registry here; its map
 * API has the same shape as Google's, so this draws through the same map classes.
 */
public class HuaweiMapView extends GoogleMapView {

    public HuaweiMapView(Context context) {
        super(context);
    }
}
