package com.dratelix.mostar.frame;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import app.common.AppUtils;

import java.util.HashMap;

/**
 * Applies a rect map to a view: optional "origin" with x and y, and optional "size" with width and
 * height, each converted with AppUtils.dipToPxRounded.
 */
public class RectViewUtils {
    public static void applyRectToView(View view, HashMap<String, Object> rect)
    {
        if(rect.containsKey("origin"))
        {
            // Any number is taken: the frame command answers the origin as decimals.
            HashMap<String, Object> origin = (HashMap<String, Object>) rect.get("origin");
            if(origin.containsKey("x"))
                view.setX(AppUtils.dipToPxRounded(((Number)origin.get("x")).intValue()));
            if(origin.containsKey("y"))
                view.setY(AppUtils.dipToPxRounded(((Number)origin.get("y")).intValue()));
        }
        if(rect.containsKey("size"))
        {
            HashMap<String, Object> size = (HashMap<String, Object>)rect.get("size");
            int width=-1, height=-1;
            if(size.containsKey("width"))
                width = ((Number)size.get("width")).intValue();
            if(size.containsKey("height"))
                height = ((Number)size.get("height")).intValue();
            // Both dimensions start at -1, which is MATCH_PARENT; a missing one stays so and a
            // given one is set from the converted size.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
            // sizes larger than the screen fall back to match_parent
            if(width == -1 || getScreenWidth(view.getContext()) < AppUtils.dipToPxRounded(width))
                params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            else
                params.width = AppUtils.dipToPxRounded(width);
            if(height == -1 || getScreenHeight(view.getContext()) < AppUtils.dipToPxRounded(height))
                params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            else
                params.height = AppUtils.dipToPxRounded(height);
            // A new params object replaces the view's existing layout params, so rules and margins
            // set earlier on the old params are dropped.
            view.setLayoutParams(params);

        }
    }


    private static int getScreenWidth(Context context) {
        Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    @SuppressWarnings("deprecation")
    private static int getScreenHeight(Context context)
    {
        Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.y;
    }
}
