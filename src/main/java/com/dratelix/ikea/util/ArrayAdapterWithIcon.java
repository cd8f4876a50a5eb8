/*
 * List adapter that shows strings in the platform's select-dialog row layout and sets a fixed 12
 * dp compound-drawable gap on each row's text view.
 */
package com.dratelix.ikea.util;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

// Array adapter for list string entries; the icon arguments are accepted but not used
public class ArrayAdapterWithIcon extends ArrayAdapter<String> {

    public ArrayAdapterWithIcon(Context context, List<String> items, List<Integer> images) {
        // select_dialog_item supplies the text1 TextView that getView looks up.
        super(context, android.R.layout.select_dialog_item, items);
    }

    public ArrayAdapterWithIcon(Context context, String[] items, Integer[] images) {
        super(context, android.R.layout.select_dialog_item, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView textView = (TextView) view.findViewById(android.R.id.text1);
        // Converts 12 dp to pixels for the current screen, for example 24 px at density 2.0 or 36
        // px at density 3.0.
        int drawablePadding = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 12, getContext().getResources().getDisplayMetrics());
        textView.setCompoundDrawablePadding(drawablePadding);
        return view;
    }
}
