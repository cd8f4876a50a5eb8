package geo;

/** A point on the map in degrees. */
public class GeoCoordinates {

    public final double latitude;
    public final double longitude;

    public GeoCoordinates(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
