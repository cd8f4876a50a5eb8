/*
 * Taps a view by dispatching a down event and then an up event at view-local coordinates straight
 * to that view. Both events share one down time and an event time 100 ms later.
 */
package app.datepicker;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

public class TouchSimulator {

    public static void simulateTouch(View v, float x, float y){
        AppContext.log("SimulateOnTouch on view");
        long downTime = SystemClock.uptimeMillis();
        long eventTime = SystemClock.uptimeMillis() + 100;
        // A meta state of 0 means no modifier keys are held.
        int metaState = 0;
        MotionEvent motionEvent = MotionEvent.obtain(
                downTime,
                eventTime,
                MotionEvent.ACTION_DOWN,
                x,
                y,
                metaState
        );
        MotionEvent motionEvent2 = MotionEvent.obtain(
                downTime,
                eventTime,
                MotionEvent.ACTION_UP,
                x,
                y,
                metaState
        );
        v.dispatchTouchEvent(motionEvent);
        v.dispatchTouchEvent(motionEvent2);
    }
}
