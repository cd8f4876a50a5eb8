package com.dratelix.rollo.ui.events;

import android.view.View;

/**
 * When click events occurs too fast, single callback onClick method can be called multiple times.
 *
 * This implementations aims to debounce the clicks by using internal lastClickedTime millis.
 */

public class DebouncedOnClickListener implements View.OnClickListener{

    private static final int DEFAULT_DEBOUNCE_TIME_IN_MILLIS = 1250;

    private final long debounceTime;
    private final View.OnClickListener onClickListener;

    private long lastClickedTime;

    /**
     * Constructor with default debouncing time of 1250ms
     * @param onClickListener callback for onClick method
     */
    public DebouncedOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        this.lastClickedTime = 0;
        this.debounceTime = DEFAULT_DEBOUNCE_TIME_IN_MILLIS;
    }

    /**
     * Constructor with custom debouncing time
     * @param onClickListener callback for onClick method
     * @param debounceTime custom debouncing time
     */
    public DebouncedOnClickListener(View.OnClickListener onClickListener, long debounceTime) {
        this.onClickListener = onClickListener;
        this.lastClickedTime = 0;
        this.debounceTime = debounceTime;
    }

    @Override
    public void onClick(View v) {
        long clickTime = System.currentTimeMillis();

        // Strict greater-than: taps at 0, 800 and 1300 ms with the default window deliver the
        // first and third. Only delivered clicks move lastClickedTime, and since it starts at 0
        // the first click always passes. Wall-clock time is used, so setting the clock back drops
        // clicks until the gap exceeds debounceTime again.
        if(clickTime - lastClickedTime > debounceTime) {
            // record last clicked time and call actual onClick function
            lastClickedTime = clickTime;
            onClickListener.onClick(v);
        }
    }
}
