package com.dratelix.uikit.frame;

/**
 * A view origin: x and y as fed to View.setX/setY.
 */
public class Point {
    public float x;
    public float y;

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
