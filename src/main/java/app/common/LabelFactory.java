/*
 * Builds a TextView that shows the given text in the bold face of a named registry font, at a size
 * given in dp.
 */
package app.common;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

import com.dratelix.uikit.FontRegistry;

public class LabelFactory {
    public static TextView createLabel(Context context, String text, float fontSize) {
        TextView lbl = new TextView(context);
        Typeface boldtf = FontRegistry.getInstance().findByName("IkeaMobile").getBold();
        lbl.setTypeface(boldtf);
        // COMPLEX_UNIT_DIP scales fontSize with screen density but not with the user's font-scale
        // setting.
        lbl.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
        lbl.setText(text);
        return lbl;
    }

}
