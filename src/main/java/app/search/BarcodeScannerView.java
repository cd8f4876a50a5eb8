package app.search;

import android.content.Context;
import android.graphics.Color;

import eb.g_2;
import eb.h_2;

public class BarcodeScannerView extends fb.a_2 {

    public BarcodeScannerView(Context context) {
        super(context);
    }

    private h_2 overlay;
    @Override
    protected g_2 a(Context context)
    {
        // Keeps the object the parent builds so getOverlay can return it; the field is null until
        // a has run.
        overlay = (h_2) super.a(context);
        overlay.setBorderColor(Color.WHITE);
        overlay.setLaserColor(Color.TRANSPARENT);
        return overlay;
    }


    public h_2 getOverlay(){
        return overlay;
    }
}
