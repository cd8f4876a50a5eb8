package services;

import android.app.Application;

/**
 * Registers application-wide services with the Application. The services it registered are not in
 * this build, so nothing is left for it to register.
 */
public final class ServiceRegistry {

    private ServiceRegistry() {
    }

    public static void register(Application application) {
    }
}
