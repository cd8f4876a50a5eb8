package com.dratelix.uikit;

import android.view.View;

/**
 * Handles animation calls for navigation controller
 */
public interface NavigationControllerDelegate extends ControllerDelegate, ViewControllerDelegate {

    /**
     * Handle one part of animation appearing and dismissing ex: push and pop
     *
     * @param view    container view to be animated
     * @param completion   code block to execute after animation
     * @param entering Entering animation boolean. True for enter false for exiting.
     */
    void animatePush(View view, final Runnable completion, Boolean entering);

    /**
     * Handle other part of animation appearing and dismissing ex: push and pop
     *
     * @param view    container view to be animated
     * @param completion   code block to execute after animation
     * @param entering Entering animation boolean. True for enter false for exiting.
     */
    void animatePop(View view, final Runnable completion, Boolean entering);
}
