/*
 * Draws a circular determinate progress ring, with a white arc for the completed fraction and a
 * grey arc for the rest. onDraw needs the arc bounds, which are set in onSizeChanged, so drawing
 * relies on a size having been assigned first.
 */
package com.kaopiz.kprogresshud;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import androidx.core.content.ContextCompat;

class ArcProgressView extends View implements Determinate {
    private Paint strokePaint;
    private Paint trackPaint;
    private RectF arcBounds;
    private int max = 100;
    private int progress = 0;

    public ArcProgressView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        int strokeWidth = Helper.dpToPixel(3, getContext());

        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(Color.WHITE);

        trackPaint = new Paint();
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setColor(ContextCompat.getColor(context, R.color.kprogresshud_grey_color));
    }

    @Override
    public void setMax(int max) {
        this.max = max;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Converts progress to degrees. With max 100 and progress 25, the sweep is 90, so white
        // runs from 270 (the top) to 360 and grey covers the remaining 270 degrees.
        float currentSweep = progress * 360f / max;
        canvas.drawArc(arcBounds, 270, currentSweep, false, strokePaint);
        canvas.drawArc(arcBounds, 270 + currentSweep, 360f - currentSweep, false, trackPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Ignores the parent's constraints and always measures 40 dp square.
        int dimen = Helper.dpToPixel(40, getContext());
        setMeasuredDimension(dimen, dimen);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Insets the bounds by 10 px on each side so the 3 dp stroke, centred on the bounds, is
        // not cut at the view edge.
        arcBounds = new RectF(10, 10, w - 10, h - 10);
    }
}
