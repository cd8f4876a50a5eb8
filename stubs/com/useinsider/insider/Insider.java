// Stand-in for the Insider SDK, which no registry here serves: counts the device-token refreshes
// it is told of, so a test can read them.
package com.useinsider.insider;

public class Insider {

    public static final Insider Instance = new Insider();

    public int tokenRefreshes;

    public void refreshDeviceToken() {
        tokenRefreshes++;
    }
}
