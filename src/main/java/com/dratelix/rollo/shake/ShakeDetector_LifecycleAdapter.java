/*
 * Forwards lifecycle events to the wrapped ShakeDetector: ON_START calls onStarted and ON_STOP
 * calls onStopped. Every other event is ignored. When a MethodCallsLogger is supplied, it can
 * block repeated calls within one dispatch.
 */
package com.dratelix.rollo.shake;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class ShakeDetector_LifecycleAdapter implements GeneratedAdapter {
    final ShakeDetector detector;

    ShakeDetector_LifecycleAdapter(ShakeDetector detector) {
        this.detector = detector;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // The detector has no ON_ANY handler, so the any-event pass does nothing.
        if (onAny) {
            return;
        }

        if (event == Lifecycle.Event.ON_START) {
            // approveCall lets the logger refuse a repeat call of the same method for this event;
            // with no logger the call always goes ahead.
            if (!hasLogger || logger.approveCall("onStarted", 1)) {
                detector.onStarted();
            }
        } else if (event == Lifecycle.Event.ON_STOP) {
            if (!hasLogger || logger.approveCall("onStopped", 1)) {
                detector.onStopped();
            }
        }
    }
}
