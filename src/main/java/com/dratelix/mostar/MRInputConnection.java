/*
 * Input connection that turns a one-character backward delete from the keyboard into a backspace
 * key press and passes every other delete to the base class.
 */
package com.dratelix.mostar;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;

public class MRInputConnection extends BaseInputConnection{
    public MRInputConnection(View targetView, boolean fullEditor) {
        super(targetView, fullEditor);
    }

    /**
     * The key-up event is sent only if key-down was accepted, because of the short-circuit, and
     * true comes back only when both are.
     */
    @Override
    public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        // deleteSurroundingText(1, 0) is handled as a backspace key press

        if (beforeLength == 1 && afterLength == 0) {
            // backspace

            return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                    && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        }
        return super.deleteSurroundingText(beforeLength, afterLength);
    }
}
