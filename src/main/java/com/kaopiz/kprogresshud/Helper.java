package com.kaopiz.kprogresshud;

import android.content.Context;

class Helper {

    /** Rounds dp at the screen density to whole pixels. */
    static int dpToPixel(float dp, Context context) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
