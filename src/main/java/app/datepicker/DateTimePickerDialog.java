/*
 * A dialog fragment that lets the user pick a date, a time or both, as a DateTimeSettings
 * describes, and sends the chosen value to a Listener as a UTC timestamp string. showPicker builds
 * the fragment, shows it if the activity allows it and then sets the listener. onCreateDialog
 * builds the pickers from the settings and seeds the working date. Later picker changes go through
 * onDateChanged and onTimeChanged, which edit that date and refresh the title. The OK button, the
 * Cancel button, a cancel and a dismissal all report through the same listener field.
 */
package app.datepicker;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.dratelix.mostar.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimePickerDialog extends DialogFragment implements TimePicker.OnTimeChangedListener, DatePicker.OnDateChangedListener, View.OnClickListener {


    public interface Listener {
        void onConfirmed(DateTimePickerDialog dialog, String value);
        void onCancelled(DateTimePickerDialog dialog);
    }

    /**
     * Set by showPicker after show() and set to null once a result or a cancel has been reported.
     */
    private Listener listener= null;
    /**
     * Title format that onCreateDialog picks for the mode; setDate and setTime use it, so they
     * need onCreateDialog to have run.
     */
    private SimpleDateFormat format = null;
    private Dialog dialog;
    /**
     * Working value that the pickers edit; formatValue clamps it and formats it when the user
     * confirms.
     */
    private Date date;
    private DateTimeSettings settings;
    /**
     * -1 means the dialog uses its default theme.
     */
    private int themeResId;
    /**
     * Stays true until onCreateDialog has finished, so picker callbacks fired during setup are
     * ignored.
     */
    private boolean initializing = true;


    public DateTimePickerDialog(DateTimeSettings settings, int themeResId) {
        super();
        this.settings = settings;
        this.themeResId = themeResId;
    }

    // The system recreates a shown picker with this constructor (rotation, process restore).
    public DateTimePickerDialog() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (settings == null) {
            // Recreated by the system: the field and its listener are gone, so the picker closes.
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    /**
     * Clamps date to the settings' bounds, then formats it, e.g. 2020-05-04T10:30:00.000Z; returns
     * "" if formatting throws.
     */
    private String formatValue() {
        String re = "";

        if (settings.getMaxDate() != null && date.compareTo(settings.getMaxDate()) == 1) {
            date = settings.getMaxDate();
        } else if (settings.getMinDate() != null && date.compareTo(settings.getMinDate()) == -1) {
            date = settings.getMinDate();
        }

        Locale loc = settings.getLocale();
        TimeZone tz = TimeZone.getTimeZone("UTC");
        SimpleDateFormat sdt = null;
        // Every branch builds the same pattern, so the output does not depend on the mode.
        switch (settings.getMode()) {
            case DATE:
                sdt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", loc);
                break;
            case DATEANDTIME:
                sdt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", loc);
                break;
            default:
                sdt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", loc);
                break;
        }
        // The literal 'Z' in the pattern only matches the text because the formatter is set to UTC
        // here.
        sdt.setTimeZone(tz);
        try {
            re = sdt.format(date);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return re;
    }

    /**
     * show() only schedules the fragment transaction, so setting the listener right after it still
     * happens before any user callback. If canShowDialog is false nothing is shown, but the
     * instance is still returned.
     */
    public static DateTimePickerDialog showPicker(Activity activity, DateTimeSettings settings, int themeResId, Listener listener) {
        DateTimePickerDialog pd = new DateTimePickerDialog(settings, themeResId);
        if (ContextCheck.canShowDialog(activity)) {
            pd.show(activity.getFragmentManager(), "MRDatePicker");
        }
        pd.listener = listener;
        return pd;
    }


    /**
     * Keeps the time of day and replaces year, zero-based month and day, using the default time
     * zone.
     */
    private void setDate(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(year, month, day);
        date = c.getTime();
        dialog.setTitle(format.format(date));
    }

    /**
     * Keeps the calendar day, seconds and milliseconds and replaces only the hour and minute.
     */
    private void setTime(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        date = c.getTime();
        dialog.setTitle(format.format(date));
    }


    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) listener.onCancelled(this);
        listener = null; // reported: the dismissal that follows reports nothing more
    }

    /**
     * Positive sends the clamped, formatted value and negative sends a cancel. Any other view id
     * reports nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.buttonPositive) {
            if (listener != null) listener.onConfirmed(this, formatValue());
        } else if (id == R.id.buttonNegative) {
            if (listener != null) listener.onCancelled(this);
        }
        listener = null; // reported: the dismissal reports nothing more
        dialog.dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Locale loc = settings.getLocale();
        // Uses the default time zone, so the pickers show the selected moment in local time.
        Calendar c = Calendar.getInstance();
        c.setTime(settings.getSelectedDate());
        Activity activity = this.getActivity();
        DatePicker datePicker = null;
        TimePicker timePicker = null;
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        date = c.getTime();
        // -1 falls back to the default dialog theme.
        if (themeResId != -1) {
            dialog = new Dialog(activity, themeResId);
        } else {
            dialog = new Dialog(activity);
        }
        dialog.setContentView(R.layout.datetimepicker_layout);


        Button buttonPositive = (Button) dialog.findViewById(R.id.buttonPositive);
        Button buttonNegative = (Button) dialog.findViewById(R.id.buttonNegative);
        buttonPositive.setText(android.R.string.ok);
        buttonPositive.setOnClickListener(this);
        buttonNegative.setText(android.R.string.cancel);
        buttonNegative.setOnClickListener(this);

        // COUNTDOWNTIMER matches no case, so format and both pickers stay null and no picker is
        // shown.
        switch (settings.getMode()) {
            case DATE:
                format = new SimpleDateFormat("dd MMMMMM yyyy", loc);
                datePicker = (DatePicker) dialog.findViewById(R.id.pickerDate);
                break;
            case DATEANDTIME:
                format = new SimpleDateFormat("dd MMMMMM yyyy HH:mm", loc);
                datePicker = (DatePicker) dialog.findViewById(R.id.pickerDate);
                timePicker = (TimePicker) dialog.findViewById(R.id.pickerTime);
                break;
            case TIME:
                format = new SimpleDateFormat("HH:mm", loc);
                timePicker = (TimePicker) dialog.findViewById(R.id.pickerTime);
                break;
        }

        // Initialize the date picker
        if (datePicker != null) {
            datePicker.init(year, month, day, this);
            datePicker.setVisibility(View.VISIBLE);
            // Formatting and then parsing with a date-only pattern drops the time of day: a
            // minimum of 5 Mar 14:20 becomes 5 Mar 00:00 local time. The maximum is passed through
            // without this change.
            SimpleDateFormat sdt = new SimpleDateFormat("dd/MM/yyyy", loc);
            if (settings.getMaxDate() != null) {
                datePicker.setMaxDate(settings.getMaxDate().getTime());
            }
            if (settings.getMinDate() != null) {
                try {
                    datePicker.setMinDate(sdt.parse(sdt.format(settings.getMinDate())).getTime());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        // Initialize the time picker
        if (timePicker != null) {
            timePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(c.get(Calendar.MINUTE));
            timePicker.setVisibility(View.VISIBLE);
            timePicker.setOnTimeChangedListener(this);
        }

        // From here on, picker callbacks update date and the title.
        initializing = false;
        return dialog;
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int month, int day) {
        if (initializing) return;
        setDate(year, month, day);
    }

    /**
     * Runs after every close, including after onCancel and onClick; those clear listener first, so
     * a cancel is only sent here when nothing was reported yet.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) listener.onCancelled(this);
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        if (initializing) return;
        setTime(hourOfDay, minute);
    }
}
