package com.dratelix.uikit;

import android.view.View;

/**
 * Delegates or redirects view controller actions.
 */
public interface ControllerDelegate {

    /**
     * Called when view controller's container is loaded.
     */
    void viewDidLoad();

    /**
     * Called when view controller's container is unloaded.
     */
    void viewDidUnload();

    /**
     * Called before view controller's view appears.
     *
     * @param viewController The view controller that is appearing.
     * @param animated       True indicates it will be appearing with a transition, false indicates it will be right away.
     */
    void viewWillAppear(ViewController viewController, Boolean animated);

    /**
     * Called after view controller's view appears.
     *
     * @param viewController The view controller that is appearing.
     * @param animated       True indicates it will be appearing with a transition, false indicates right away.
     */
    void viewDidAppear(ViewController viewController, Boolean animated);

    /**
     * Called before view controller's view disappears.
     *
     * @param viewController The view controller that is disappearing.
     * @param animated       True indicates it will be disappearing with a transition, false indicates it will be right away.
     */
    void viewWillDisappear(ViewController viewController, Boolean animated);

    /**
     * Called after view controller's view disappears.
     *
     * @param viewController The view controller that is disappearing.
     * @param animated       True indicates it will be disappearing with a transition, false indicates it will be right away.
     */
    void viewDidDisappear(ViewController viewController, Boolean animated);

    /**
     * Called before Controller's container is presenting. Do all actions for pre-present execution here...
     *
     * @param container View which will be animated
     * @param completion Block of code executes after animation complete
     */
    void animateViewForPresent(View container, final Runnable completion);

    /**
     * Called before Controller's container is dismissed.
     *
     * @param container Content view which will be dismissed.
     * @param completion Executes after animation will complete.
     */
    void animateViewForDismiss(View container, final Runnable completion);
}
