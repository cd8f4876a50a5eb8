package mapevents;

/** Map events a map controller may be told of; MapViewController uses none. */
public interface MapEventCallback {
}
