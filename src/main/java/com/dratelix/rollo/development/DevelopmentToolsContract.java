/*
 * Contract for a hook that sets up development tools on an Activity.
 */
package com.dratelix.rollo.development;

import android.app.Activity;

public interface DevelopmentToolsContract {

    void initDevelopmentTools(Activity activity);

}
