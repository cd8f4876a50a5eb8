package startup;

import android.content.Context;

/** Start-up work of libraries that need the application context before the first screen; there is none. */
public final class AppInitializer {

    private AppInitializer() {
    }

    public static void init(Context context) {
    }
}
