// Stand-in for Google Play services' security-provider installer, which no registry here serves:
// the platform's own TLS provider stays in use; it only notes that it was asked.
package com.google.android.gms.security;

import android.content.Context;

public final class ProviderInstaller {

    public static boolean installed;

    private ProviderInstaller() {
    }

    public static void installIfNeeded(Context context) {
        installed = true;
    }
}
