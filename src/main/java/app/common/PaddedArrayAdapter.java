/*
 * Feeds select-dialog rows, drawing each row's string with a drawable resource from a parallel
 * array at its left.
 */
package app.common;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class PaddedArrayAdapter extends ArrayAdapter<String> {
    private final Integer[] images;

    /**
     * The images array is indexed by row position, so it needs at least as many entries as
     * objects.
     */
    public PaddedArrayAdapter(Context context, String[] objects, Integer []images) {
        super(context, android.R.layout.select_dialog_item, objects);
        this.images = images;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView label = view.findViewById(android.R.id.text1);
        final Resources resources =  getContext().getResources();
        final DisplayMetrics metrics = resources.getDisplayMetrics();
        // 12 dp is converted to pixels and truncated. For example, at density 2.0 this gives 24
        // px.
        int padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                12, metrics);
        label.setCompoundDrawablesWithIntrinsicBounds(images[position], 0, 0, 0);
        label.setCompoundDrawablePadding(padding);
        return view;
    }
}
