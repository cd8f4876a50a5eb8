/*
 * Scanner view that swaps in a restyled viewfinder with a white border and a transparent laser.
 * The base class calls createViewFinderView, and finderView() returns the frame it kept, or null
 * before that call.
 */
package com.dratelix.ikea.view;

import android.content.Context;
import android.graphics.Color;

import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.core.ViewFinderView;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class ScannerView extends ZXingScannerView {
    private ViewFinderView _finderView;
    public ScannerView(Context context) {
        super(context);
    }
    public ViewFinderView finderView() { return _finderView; }

    /**
     * The cast relies on the base factory returning a ViewFinderView, and the kept reference is
     * what finderView() hands out.
     */
    protected IViewFinder createViewFinderView(Context context) {
        _finderView = (ViewFinderView)super.createViewFinderView(context);
        _finderView.setBorderColor(Color.WHITE);
        _finderView.setLaserColor(Color.TRANSPARENT);
        return _finderView;
    }
}
