/*
 * Returns animator resource ids for push and pop transitions, with one animator for the entering
 * view and one for the exiting view.
 */
package com.dratelix.uikit;

public class NavigationTransaction {
    public int pushEnterAnimation() {
        return R.animator.uikit_push_enter_anim;
    }

    public int pushExitAnimation() {
        return R.animator.uikit_push_exit_anim;
    }

    public int popEnterAnimation() {
        return R.animator.uikit_pop_enter_anim;
    }

    public int popExitAnimation() {
        return R.animator.uikit_pop_exit_anim;
    }
}
