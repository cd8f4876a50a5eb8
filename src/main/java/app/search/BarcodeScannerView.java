package app.search;

import android.content.Context;
import android.graphics.Color;

import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.core.ViewFinderView;

public class BarcodeScannerView extends barcode.ZXingScannerView {

    public BarcodeScannerView(Context context) {
        super(context);
    }

    private ViewFinderView overlay;
    @Override
    protected IViewFinder createViewFinderView(Context context)
    {
        // Keeps the object the parent builds so finderView can return it; the field is null until
        // createViewFinderView has run.
        overlay = (ViewFinderView) super.createViewFinderView(context);
        overlay.setBorderColor(Color.WHITE);
        overlay.setLaserColor(Color.TRANSPARENT);
        return overlay;
    }


    public ViewFinderView finderView(){
        return overlay;
    }
}
