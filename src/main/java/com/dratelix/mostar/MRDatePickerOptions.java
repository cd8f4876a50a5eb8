/*
 * Turns one pipe-separated argument string into date picker settings, and exposes them through
 * getters and setters. The constructor first chooses the mode, which also decides whether dates
 * are read in UTC or in the default zone. It then sets the locale and reads the bounds and the
 * current date through dateFromString. Finally it clamps the date into range and reads the minute
 * interval. The locale must be set before any date is read, because dateFromString formats with
 * getLocale().
 */
package com.dratelix.mostar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Data Picker parameter handler : Stores parameter for data picker to be presented
 * Creates parameters from argument string
 */
public class MRDatePickerOptions {
    /**
     * Data Picker Modes : Design related
     */
    public enum  PickerMode{
        TIME,
        DATE,
        DATEANDTIME,
        COUNTDOWNTIMER
    }

    public TimeZone getZone() {
        return zone;
    }

    public void setZone(TimeZone zone) {
        this.zone = zone;
    }

    public String getFieldRef() {
        return fieldRef;
    }

    public void setFieldRef(String fieldRef) {
        this.fieldRef = fieldRef;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Date getMinimumDate() {
        return minimumDate;
    }

    public void setMinimumDate(Date minimumDate) {
        this.minimumDate = minimumDate;
    }

    public Date getMaximumDate() {
        return maximumDate;
    }

    public void setMaximumDate(Date maximumDate) {
        this.maximumDate = maximumDate;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public PickerMode getDatePickerMode() {
        return datePickerMode;
    }

    public void setDatePickerMode(PickerMode datePickerMode) {
        this.datePickerMode = datePickerMode;
    }

    public int getMinuteInterval() {
        return minuteInterval;
    }

    public void setMinuteInterval(int minuteInterval) {
        this.minuteInterval = minuteInterval;
    }

    private TimeZone zone;
    private String fieldRef;
    private Date date;
    private Date minimumDate;
    private Date maximumDate;
    private Locale locale;
    private PickerMode datePickerMode;
    private int minuteInterval;

    public MRDatePickerOptions(String params){
        // Params must be non-null. String.split drops trailing empty fields, so "f|date||" gives
        // only two entries and every later field is read as null.
        String[] options = params.split("\\|");
        // Left null for the "datetime-local" and "time" modes, so only the other modes fix dates
        // to UTC.
        TimeZone timeZone = null;

        this.fieldRef = options.length>0 ? options[0] : null;

        // Fields by position: mode, current date, minimum, maximum, minute interval, language;
        // each is null when the array is too short.
        String dphMode = options.length>1?options[1]:null;
        String dphActualDate = options.length>2?options[2]:null;
        String dphMinDate = options.length>3?options[3]:null;
        String dphMaxDate = options.length>4?options[4]:null;
        String dphMinuteInterval = options.length>5?options[5]:null;
        String dphLanguage = options.length>6?options[6]:null;

        // An empty, missing or unrecognised mode means DATE.
        if(dphMode == null || dphMode.length() == 0 || dphMode.equalsIgnoreCase("date")){
            this.datePickerMode = PickerMode.DATE;
            timeZone = TimeZone.getTimeZone("UTC");
        }else if(dphMode.equalsIgnoreCase("datetime")){
            this.datePickerMode = PickerMode.DATEANDTIME;
            timeZone = TimeZone.getTimeZone("UTC");
        }else if(dphMode.equalsIgnoreCase("datetime-local")){
            this.datePickerMode = PickerMode.DATEANDTIME;
        }else if(dphMode.equalsIgnoreCase("time")){
            this.datePickerMode = PickerMode.TIME;
        }else{
            this.datePickerMode = PickerMode.DATE;
            timeZone = TimeZone.getTimeZone("UTC");
        }

        // An empty language field still builds a Locale from the empty string rather than using
        // the default.
        if(dphLanguage != null){
            this.locale = new Locale(dphLanguage);
        }else{
            this.locale = Locale.getDefault();
        }

        // Runs after the locale is assigned, since dateFromString reads it.
        if(dphMinDate != null && dphMinDate.length() > 0 ){
            minimumDate = MRDatePickerOptions.this.dateFromString(dphMinDate, timeZone, this.datePickerMode);
        }else{
            // The bounds used when none is given are parsed the same way, in the zone chosen for
            // the mode.
            minimumDate = MRDatePickerOptions.this.dateFromString("1800-01-01T20:59:59.999Z", timeZone, this.datePickerMode);
        }

        if(dphMaxDate != null && dphMaxDate.length() > 0 ){
            maximumDate = MRDatePickerOptions.this.dateFromString(dphMaxDate, timeZone, this.datePickerMode) ;
        }else{
            maximumDate = MRDatePickerOptions.this.dateFromString("2150-12-31T20:59:59.999Z", timeZone, this.datePickerMode) ;
        }

        // A value that fails to parse comes back from dateFromString as the current time, not as
        // an error.
        if(dphActualDate != null && dphActualDate.length() > 0){
            date = MRDatePickerOptions.this.dateFromString(dphActualDate, timeZone, this.datePickerMode);
        }else{
            date = new Date();
        }

        // Date.compareTo returns only -1, 0 or 1, so these tests catch every out-of-range case.
        // With the default bounds and no date given, the current time lies between them and is
        // kept as it is.
        if(date.compareTo(maximumDate) == 1){
            // The clamped date is the same Date instance as the bound.
            date = maximumDate;
        }else if(date.compareTo(minimumDate) == -1){
            date = minimumDate;
        }

        // A non-numeric value makes Integer.parseInt throw out of the constructor; when the field
        // is absent, minuteInterval keeps its default of 0.
        if(dphMinuteInterval != null && dphMinuteInterval.length() > 0){
            minuteInterval = Integer.parseInt(dphMinuteInterval);
        }
    }

    /**
     * Parses a timestamp with millisecond precision, using a new formatter on each call. Any
     * ParseException yields the current time, so a malformed bound becomes "now".
     */
    private Date dateFromString(String dateAsStr,TimeZone zone, PickerMode mode){
        Date result;
        Locale locale = getLocale();
        // The quoted 'Z' is matched as literal text, so the value is read in the given zone, or
        // in the default time zone when there is none.
        String stringFormat = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
        SimpleDateFormat formatter = new SimpleDateFormat(stringFormat,locale);
        if (zone != null)
            formatter.setTimeZone(zone);

        try{
            result = formatter.parse(dateAsStr);
        }catch (ParseException e){
            result = new Date();
        }
        return result;
    }
}
