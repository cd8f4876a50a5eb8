/*
 * Draws a horizontal determinate progress bar: a white rounded outline as the track and a white
 * filled rounded rectangle for the progress. The view always measures 100 by 20 dp. The track
 * bounds come from onSizeChanged, inset by 2 dp. The fill bounds are computed once, in init, from
 * padding, progress and max.
 */
package com.kaopiz.kprogresshud;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

class RoundRectProgressView extends View implements Determinate {
    private Paint strokePaint;
    private Paint fillPaint;

    private RectF progressBounds;
    private RectF trackBounds;
    private float padding;
    private float cornerRadius;

    private int max = 100;
    private int progress = 0;

    public RoundRectProgressView(Context context) {
        super(context);
        init();
    }

    private void init() {
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(Helper.dpToPixel(2, getContext()));
        strokePaint.setColor(Color.WHITE);

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);

        padding = Helper.dpToPixel(5, getContext());

        // The right edge scales the width minus padding by progress/max. For a 300 px width, 15 px
        // padding and progress 50 of 100, the formula gives 142.5.
        progressBounds = new RectF(padding, padding, (getWidth() - padding) * progress / max, getHeight() - padding);

        cornerRadius = Helper.dpToPixel(10, getContext());
    }

    @Override
    public void setMax(int max) {
        this.max = max;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The outline is drawn first, so the fill lies on top of it.
        canvas.drawRoundRect(trackBounds, cornerRadius, cornerRadius, strokePaint);
        canvas.drawRoundRect(progressBounds, cornerRadius, cornerRadius, fillPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(Helper.dpToPixel(100, getContext()), Helper.dpToPixel(20, getContext()));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int padding = Helper.dpToPixel(2, getContext());
        trackBounds = new RectF(padding, padding, w - padding, h - padding);
    }
}
