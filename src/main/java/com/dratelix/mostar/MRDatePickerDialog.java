/*
 * Subclasses the framework DatePickerDialog without adding behaviour. Both constructors pass their
 * arguments straight through, and the second also takes a theme resource. Months are zero-based.
 */
package com.dratelix.mostar;

import android.app.DatePickerDialog;
import android.content.Context;

public class MRDatePickerDialog extends DatePickerDialog {


    public MRDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
        super(context, callBack, year, monthOfYear, dayOfMonth);

    }


    public MRDatePickerDialog(Context context, int theme, OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        super(context, theme, listener, year, monthOfYear, dayOfMonth);
    }

}
