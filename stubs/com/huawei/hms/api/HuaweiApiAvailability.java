// Stand-in for Huawei Mobile Services' availability check, which no registry here serves: answers
// as a device that has Google services and no Huawei ones, unless a test changes availability.
package com.huawei.hms.api;

import android.content.Context;

public class HuaweiApiAvailability {

    private static final HuaweiApiAvailability instance = new HuaweiApiAvailability();

    public static int availability = ConnectionResult.SERVICE_MISSING;

    public static HuaweiApiAvailability getInstance() {
        return instance;
    }

    public int isHuaweiMobileServicesAvailable(Context context) {
        return availability;
    }
}
