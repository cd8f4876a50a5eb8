package services;

import android.app.Application;

/** Registers application-wide services with the Application; there are none to register. */
public final class ServiceRegistry {

    private ServiceRegistry() {
    }

    public static void register(Application application) {
    }
}
