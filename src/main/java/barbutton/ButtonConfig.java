package barbutton;

import java.util.HashMap;

/**
 * One bar button as a page describes it: "t" text, "i" icon glyph code (-1 for none), "c" tint
 * colour ("#RRGGBB"), "s" text size in dp (19 when not given).
 */
public class ButtonConfig {
    private final String text;
    private final int icon;
    private final String tintColor;
    private final int textSize;

    public ButtonConfig(HashMap<String, Object> data) {
        text = data.get("t") != null ? data.get("t").toString() : null;
        icon = intValue(data.get("i"), -1);
        tintColor = data.get("c") != null ? data.get("c").toString() : null;
        textSize = intValue(data.get("s"), 19);
    }

    private static int intValue(Object value, int fallback) {
        if (value instanceof Number) return ((Number) value).intValue();
        if (value != null) {
            try {
                return (int) Double.parseDouble(value.toString());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
        return fallback;
    }

    public String getText() {
        return text;
    }

    public int getIcon() {
        return icon;
    }

    public String getTintColor() {
        return tintColor;
    }

    public int getTextSize() {
        return textSize;
    }
}
