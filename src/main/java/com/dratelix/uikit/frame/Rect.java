package com.dratelix.uikit.frame;

/**
 * A view frame: its origin and its size.
 */
public class Rect {
    public Point origin;
    public Size size;

    public Rect(Point origin, Size size) {
        this.origin = origin;
        this.size = size;
    }
}
