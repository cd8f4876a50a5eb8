/*
 * Integer constants for presentationType; dismiss detaches the map container only for SUB_VIEW.
 */
package com.dratelix.rollo.ui.map;

public @interface MapPresentationType {
    int MODAL = 0;
    int SUB_VIEW = 1;
}
