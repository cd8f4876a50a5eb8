/*
 * Holds fixed ARGB colors parsed from hex strings once, when the class loads, plus two methods
 * that pick the accent and text color from the session store.
 */
package app.common;

import android.graphics.Color;

import java.util.HashMap;

import app.api2.SessionSettings;

public class ThemeColors {
   public static final int colorGrayLight = Color.parseColor("#e6e6e6");
   public static final  int colorBlue= Color.parseColor("#003A98");
   public static final  int colorYellow = Color.parseColor("#FCD401");
   public static final  int colorBlack = Color.parseColor("#020202");
   public static final  int colorGray = Color.parseColor("#828282");
   public static final int colorGrayPale = Color.parseColor("#E6E6E6");
   public static final int colorGrayMid = Color.parseColor("#828282");
   public static final int colorOrange = Color.parseColor("#fd6802");
   public static final int colorGrayDark = Color.parseColor("#5E5E5E");
   public static final int colorCharcoal = Color.parseColor("#414141");
   public static final int colorGrayWhite = Color.parseColor("#E6E6E6");




    /**
     * Returns blue when the store is null or its "Id" equals -1, and yellow otherwise. equals only
     * matches a boxed Integer -1, so a Long -1 would give yellow.
     */
    public static  int themeAccentColor()
    {
        HashMap map = SessionSettings.getInstance().getStore();
        if(map==null || (map.containsKey("Id") && map.get("Id").equals(-1)))
            return colorBlue;
        return colorYellow;
    }
    /**
     * Uses the same test as themeAccentColor: it returns WHITE when the accent is blue and BLACK
     * when the accent is yellow.
     */
    public static  int themeTextColor()
    {
        HashMap map = SessionSettings.getInstance().getStore();
        if(map==null || (map.containsKey("Id") && map.get("Id").equals(-1)))
            return Color.WHITE;
        return  Color.BLACK;
    }
}
