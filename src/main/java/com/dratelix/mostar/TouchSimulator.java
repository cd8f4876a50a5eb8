/*
 * Fakes a tap on a view by building an ACTION_DOWN and an ACTION_UP event at the same point and
 * dispatching them in that order. MRXWalk calls it from onShow.
 */
package com.dratelix.mostar;

import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;

/**
 * Dispatches a synthetic down/up touch pair at [-100, -100] on a view.
 */
public class TouchSimulator {

    public static void syntheticTouchOnView(@NonNull View targetView ) {
        MRCore.log("SimulateOnTouch on view");
        long downTime = SystemClock.uptimeMillis();
        // Both events share this event time, 100 ms after the down time, so the up event carries
        // the same timestamp as the down.
        long eventTime = SystemClock.uptimeMillis() + 100;
        // The negative coordinates place the touch above and to the left of the view's own area.
        float x = -100.0f;
        float y = -100.0f;
        int metaState = 0;
        MotionEvent motionEvent = MotionEvent.obtain(
                downTime,
                eventTime,
                MotionEvent.ACTION_DOWN,
                x,
                y,
                metaState
        );

        // Dispatch touch event to view
        targetView.dispatchTouchEvent(motionEvent);

        MotionEvent motionEvent2 = MotionEvent.obtain(
                downTime,
                eventTime,
                MotionEvent.ACTION_UP,
                x,
                y,
                metaState
        );

        // Dispatch touch event to view
        targetView.dispatchTouchEvent(motionEvent2);
    }
}
