/*
 * Reads the boolean resource is_restricted_prod and returns it as the feature flag for the given
 * context.
 */
package app.config;

import android.content.Context;

import com.dratelix.ikea.R;

public class ConfigFlags {
    public static boolean isFeatureEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.is_restricted_prod);
    }
}
