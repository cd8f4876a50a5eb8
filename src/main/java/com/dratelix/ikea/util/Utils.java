package com.dratelix.ikea.util;

import app.common.AppUtils;

/** dp to px for the old views; the sums are AppUtils'. */
public final class Utils {

    private Utils() {
    }

    public static int convertPx(int dp) {
        return AppUtils.dipToPxRounded(dp);
    }

    public static float convertPx(float dp) {
        return AppUtils.dipToPx(dp);
    }
}
