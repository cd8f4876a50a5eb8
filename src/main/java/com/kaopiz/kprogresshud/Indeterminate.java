package com.kaopiz.kprogresshud;

/**
 * A HUD indicator that only shows that work goes on; speed scales how fast it turns.
 */
interface Indeterminate {
    void setAnimationSpeed(float speed);
}
