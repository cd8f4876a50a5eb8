package com.dratelix.rollo.interfaces;

/**
 * Reload and restart hooks. RolloActivity forwards onReloadWebView and onRestartApplication to the
 * current navigation operation.
 */
public interface RolloLoader {
    void onReloadWebView();

    void onReloadWebViewDebug();

    void onRestartApplication();
}
