package com.dratelix.mostar;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class MRDatePicker extends DialogFragment  implements TimePicker.OnTimeChangedListener, DatePicker.OnDateChangedListener, View.OnClickListener {


    private static final String TAG = "MRDatePicker";
    private MRDatePickerOptions options= null;
    private Dialog dialog;

    public interface DatePickerCallback{
         void onValueSelected(MRDatePicker datePicker, String selectedValue);
         void onCanceled(MRDatePicker datePicker);
    }

    private DatePickerCallback dateSelectedCallback = null;

    private Date date;
    private SimpleDateFormat titleFormatter = null;
    private boolean initializing = true;

    public Date getDate() {
        return date;
    }

    public MRDatePicker(MRDatePickerOptions options) {
        this.options = options;
    }

    // The system recreates a shown picker with this constructor (rotation, process restore).
    public MRDatePicker() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (options == null) {
            // Recreated by the system: the field and its callback are gone, so the picker closes.
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    public static MRDatePicker presentPicker(Activity activity, MRDatePickerOptions options, DatePickerCallback dateSelectedCallback)
    {
        MRDatePicker picker = new MRDatePicker(options);
        picker.show(activity.getFragmentManager(), "MRDatePicker");
        picker.dateSelectedCallback = dateSelectedCallback;
        return  picker;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface)
    {
        super.onDismiss(dialogInterface);

        if (dateSelectedCallback!= null)
        {
            dateSelectedCallback.onCanceled(this);
        }
    }

    @Override
    public void onCancel(DialogInterface dialogInterface)
    {
        super.onCancel(dialogInterface);
        if (dateSelectedCallback!= null)
        {
            dateSelectedCallback.onCanceled(this);
        }
        dateSelectedCallback = null; // reported: the dismissal that follows reports nothing more
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {


        Locale locale = options.getLocale();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(options.getDate());

        final Activity activity = getActivity();

        final int year = calendar.get(Calendar.YEAR);
        final int month = calendar.get(Calendar.MONTH);
        final int day = calendar.get(Calendar.DAY_OF_MONTH);

        date = calendar.getTime();

        dialog = new Dialog(activity);

        dialog.setContentView(R.layout.datetimepicker_layout);

        final Button positiveButton = (Button)dialog.findViewById(R.id.buttonPositive);
        final Button negativeButton = (Button)dialog.findViewById(R.id.buttonNegative);

        positiveButton.setText(android.R.string.ok);
        positiveButton.setOnClickListener(this);

        negativeButton.setText(android.R.string.cancel);
        negativeButton.setOnClickListener(this);

        DatePicker pickerDate= null;
        TimePicker pickerTime = null;

        switch (options.getDatePickerMode())
        {
            case DATE:
                titleFormatter = new SimpleDateFormat("dd MMMMMM yyyy", locale);
                pickerDate = (DatePicker)dialog.findViewById(R.id.pickerDate);
                break;
            case DATEANDTIME:
                titleFormatter = new SimpleDateFormat("dd MMMMMM yyyy HH:mm", locale);
                pickerDate = (DatePicker)dialog.findViewById(R.id.pickerDate);
                pickerTime = (TimePicker)dialog.findViewById(R.id.pickerTime);
                break;
            case TIME:
                titleFormatter = new SimpleDateFormat("HH:mm",locale);
                pickerTime = (TimePicker)dialog.findViewById(R.id.pickerTime);
                break;
        }

        if (pickerDate!= null)
        {
            pickerDate.init(year,month,day,this);
            pickerDate.setVisibility(View.VISIBLE);

            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy",locale);

            if (options.getMaximumDate()!= null)
            {
                pickerDate.setMaxDate(options.getMaximumDate().getTime());
            }

            if (options.getMinimumDate()!= null) {
                // strip the time part so the minimum day itself stays selectable
                try {
                    Date minDate = formatter.parse(formatter.format(options.getMinimumDate()));
                    pickerDate.setMinDate(minDate.getTime());
               } catch (Exception e) {
                    e.printStackTrace();
               }
            }

        }

        if (pickerTime!= null)
        {
            pickerTime.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
            pickerTime.setCurrentMinute(calendar.get(Calendar.MINUTE));

            pickerTime.setVisibility(View.VISIBLE);
            pickerTime.setOnTimeChangedListener(this);
        }


        initializing = false;

        return dialog;
    }

    private String pickerValue()
    {

        Date value = date;

        if (options.getMaximumDate()!= null && date.compareTo(options.getMaximumDate())==1)
        {
            date = options.getMaximumDate();
        } else if (options.getMinimumDate() != null && date.compareTo(options.getMinimumDate())==-1)
        {
            date = options.getMinimumDate();
        }


        Locale locale = options.getLocale();

        TimeZone tz = TimeZone.getTimeZone("UTC");

        String format= "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

        options.getDatePickerMode();

        SimpleDateFormat formatter = new SimpleDateFormat(format, locale);
        formatter.setTimeZone(tz);

        String pickerValue="";

        try { pickerValue = formatter.format(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pickerValue;
    }

    public void onDateSet(DatePicker datePicker,int year, int month, int day) {



        if (datePicker.isShown()) {

            Log.d(TAG, String.format("date selected %d %d %d", year, month, day));

            if (dateSelectedCallback != null) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(year,month,day);
                date = calendar.getTime();
                dateSelectedCallback.onValueSelected(MRDatePicker.this,pickerValue());
            }


        }

    }


    private void updateDate(int year, int month, int day)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(year,month,day);
        date = calendar.getTime();

        dialog.setTitle(titleFormatter.format(date));
    }

    private void updateTime(int hour, int minute)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY,hour);
        calendar.set(Calendar.MINUTE, minute);
        date = calendar.getTime();
        dialog.setTitle(titleFormatter.format(date));
    }

    @Override
    public void onDateChanged(DatePicker datePicker, int year, int month, int day) {
        if (initializing) return;
        updateDate(year,month,day);
    }

    @Override
    public void onTimeChanged(TimePicker timePicker, int hour, int minute) {
        if (initializing) return;
        updateTime(hour,minute);

    }



    @Override
    public void onClick(View view) {

        int viewId = view.getId();

        if (viewId == R.id.buttonPositive) {
            if (dateSelectedCallback!= null)
            {
                dateSelectedCallback.onValueSelected(MRDatePicker.this,pickerValue());
            }
        }
        else if (viewId== R.id.buttonNegative)
        {
            if (dateSelectedCallback!= null)
            {
                dateSelectedCallback.onCanceled(this);
            }
        }

        dateSelectedCallback = null; // reported: the dismissal reports nothing more
        dialog.dismiss();



    }
}
