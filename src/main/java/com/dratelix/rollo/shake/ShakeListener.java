/*
 * Listener interface with one no-argument notification method, onShaked.
 */
package com.dratelix.rollo.shake;

public interface ShakeListener {
    void onShaked();
}
