package mapsdk;

/** Told once the map of a MapView can take markers and camera moves. */
public interface MapReadyListener {
    void onReady(GoogleMapHandle map);
}
