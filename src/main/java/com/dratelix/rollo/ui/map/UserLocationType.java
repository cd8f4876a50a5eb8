/*
 * Integer constants choosing whether the user's location is hidden, shown or focused.
 */
package com.dratelix.rollo.ui.map;

public @interface UserLocationType {
    int NOT_SHOW = 0;
    int SHOW = 1;
    int FOCUS = 2;
}
