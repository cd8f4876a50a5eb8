// Stand-in for the Google Maps SDK's BitmapDescriptor, which no registry here serves: names the
// image of a marker (a bitmap, a file, an asset, a resource or the default pin).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    public final Object source;

    BitmapDescriptor(Object source) {
        this.source = source;
    }
}
