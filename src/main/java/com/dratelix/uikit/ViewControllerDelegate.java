/*
 * Lifecycle callbacks and transition animations a ViewController sends to its delegate; present
 * and dismiss finish only when an animation method runs the Runnable it is given.
 */
package com.dratelix.uikit;

import android.view.View;

public interface ViewControllerDelegate {
    void viewDidLoad();
    void viewWillAppear(ViewController viewController, Boolean animated);
    void viewDidAppear(ViewController viewController, Boolean animated);
    void viewWillDisappear(ViewController viewController, Boolean animated);
    void viewDidDisappear(ViewController viewController, Boolean animated);
    void viewWillDispose();
    void viewDidUnload();

    void animateViewForPresent(View view, Runnable complete);
    void animateViewForDismiss(View view, Runnable complete);
}
