package com.dratelix.rollo.development;

import android.app.Activity;

/**
 * Default no-op implementation. RolloActivity creates it directly when DEBUG_ENVIRONMENT is set,
 * and RolloBaseActivity when devMenuEnabled is.
 */
public class DevelopmentToolsInitiator implements DevelopmentToolsContract {

    /**
     * Hook for development-only tools; called when the debug environment is enabled.
     *
     * @param activity Activity instance
     */
    @Override
    public void initDevelopmentTools(Activity activity) {
        // Do nothing
    }
}
