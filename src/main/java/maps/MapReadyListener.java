package maps;

/** Told once a MapView's map can take markers and camera moves. */
public interface MapReadyListener {
    void onMapReady();
}
