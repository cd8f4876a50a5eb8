package com.dratelix.uikit.frame;

/**
 * A view size in px, as fed to layout params.
 */
public class Size {
    public int width;
    public int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
