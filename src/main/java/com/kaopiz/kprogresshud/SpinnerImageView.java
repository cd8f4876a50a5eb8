/*
 * Spins the spinner drawable in 30-degree steps by reposting a runnable while attached to a
 * window. The canvas is rotated about the view centre before the image is drawn.
 */
package com.kaopiz.kprogresshud;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.ImageView;

class SpinnerImageView extends ImageView implements Indeterminate {

    private Runnable spinRunnable;
    private int frameDelay;
    private float rotation;
    private boolean spinning;

    public SpinnerImageView(Context context) {
        super(context);
        init();
    }

    private void init() {
        this.setImageResource(R.drawable.kprogresshud_spinner);
        this.frameDelay = 83;
        spinRunnable = new Runnable() {
            @Override
            public void run() {
                // Twelve steps of 30 degrees make one turn. At the default 83 ms per step, a turn
                // takes about one second, and the angle wraps back into the range 0 to 330.
                rotation += 360 / 12;
                rotation = rotation < 360 ? rotation : rotation - 360;
                invalidate();
                if (spinning) {
                    SpinnerImageView.this.postDelayed(this, frameDelay);
                }
            }
        };
    }

    @Override
    public void setAnimationSpeed(float speed) {
        // A higher speed shortens the delay, so speed 2 gives 41 ms.
        frameDelay = (int) (83f / speed);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        spinning = true;
        post(spinRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        // With spinning false, the runnable still pending runs once more but does not post itself
        // again.
        spinning = false;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.rotate(rotation, this.getWidth() / 2, this.getHeight() / 2);
        super.onDraw(canvas);
    }
}
