package com.kaopiz.kprogresshud;

/**
 * A HUD indicator that shows how much of a known amount is done.
 */
interface Determinate {
    void setMax(int max);
}
