// Stand-in for the Google Maps SDK's GoogleMapOptions, which no registry here serves: the app sets
// no option, so it holds none.
package com.google.android.gms.maps;

public final class GoogleMapOptions {
}
