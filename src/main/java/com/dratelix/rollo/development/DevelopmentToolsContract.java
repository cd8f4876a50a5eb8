package com.dratelix.rollo.development;

import com.dratelix.rollo.ui.RolloActivity;

/**
 * Implemented to attach debug-only tooling to an activity when it is created.
 */
public interface DevelopmentToolsContract {

    void initDevelopmentTools(RolloActivity activity);

}
