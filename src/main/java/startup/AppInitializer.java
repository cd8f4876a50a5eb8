package startup;

import android.content.Context;

/**
 * Start-up work of libraries that need the application context before the first screen. The
 * libraries it set up are not in this build, so nothing is left for it to do.
 */
public final class AppInitializer {

    private AppInitializer() {
    }

    public static void init(Context context) {
    }
}
