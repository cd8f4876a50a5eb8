/*
 * Parses a pipe-separated string into picker settings. The fields are, in order: name, type,
 * value, min, max, step and locale. Date and datetime types, and an empty type, read dates in UTC;
 * other types read them in the default zone. Missing bounds fall back to fixed far dates, and the
 * selected date is clamped between them.
 */
package app.datepicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeSettings {

    public enum Mode {
        TIME,
        DATE,
        DATEANDTIME,
        COUNTDOWNTIMER
    }

    private String name;
    private Locale locale;
    private Date minDate;
    private Date maxDate;
    private Date selectedDate;
    private Mode mode;
    private int step;

    /**
     * Example: "birth|date|2000-01-02T00:00:00.000Z||" gives name birth, mode DATE, 2 Jan 2000
     * UTC, default bounds and locale, since split drops trailing empty fields.
     */
    public DateTimeSettings(String arguments) {
        String[] configs = arguments.split("\\|");

        String _type = null;
        String _value = null;
        String _min = null;
        String _max = null;
        String _step = null;
        String _loc = null;
        TimeZone tz = TimeZone.getDefault();

        if (configs.length > 0)
            name = configs[0];
        if (configs.length > 1)
            _type = configs[1];
        if (configs.length > 2)
            _value = configs[2];
        if (configs.length > 3)
            _min = configs[3];
        if (configs.length > 4)
            _max = configs[4];
        if (configs.length > 5)
            _step = configs[5];
        if (configs.length > 6)
            _loc = configs[6];

        // An empty or missing type falls back to DATE.
        if (_type == null || _type.length() == 0) {
            mode = Mode.DATE;
            tz = TimeZone.getTimeZone("UTC");
        } else if (_type.equalsIgnoreCase("date")) {
            mode = Mode.DATE;
            tz = TimeZone.getTimeZone("UTC");
        } else if (_type.equalsIgnoreCase("datetime")) {
            mode = Mode.DATEANDTIME;
            tz = TimeZone.getTimeZone("UTC");
        } else if (_type.equalsIgnoreCase("datetime-local")) {
            mode = Mode.DATEANDTIME;
        } else if (_type.equalsIgnoreCase("time")) {
            mode = Mode.TIME;
        }

        if (_loc != null) {
            // The seventh field is taken as a language only, e.g. "de", with no country.
            locale = new Locale(_loc);
        } else {
            locale = Locale.getDefault();
        }

        // parseDate calls getLocale(), so locale has to be set before this point.
        if (_min != null && _min.length() > 0) {
            minDate = parseDate(_min, tz, mode);
        } else {
            minDate = parseDate("1800-01-01T20:59:59.999Z", tz, mode);
        }

        if (_max != null && _max.length() > 0) {
            maxDate = parseDate(_max, tz, mode);
        } else {
            maxDate = parseDate("2150-12-31T20:59:59.999Z", tz, mode);
        }

        if (_value != null && _value.length() > 0) {
            selectedDate = parseDate(_value, tz, mode);
        } else {
            // With no value the current time is used, and it is then clamped like any other value.
            selectedDate = new Date();
        }

        // Date.compareTo returns exactly -1, 0 or 1, so these equality checks cover both
        // directions.
        if (selectedDate.compareTo(maxDate) == 1) {
            selectedDate = maxDate;
        } else if (selectedDate.compareTo(minDate) == -1) {
            selectedDate = minDate;
        }

        // step stays 0 when the field is missing or is not an integer.
        if (_step != null && _step.length() > 0) {
            try {
                step = Integer.parseInt(_step);
            } catch (NumberFormatException ex) {
                step = 0; // a fractional step or "any"
            }
        }
    }

    /**
     * A value that does not match the pattern gives the current time instead of an error, so a
     * malformed min or max becomes the current time. The mode argument is not read.
     */
    private Date parseDate(String value, TimeZone tz, Mode mode) {
        Date re = null;
        Locale loc = getLocale();
        SimpleDateFormat sdt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", loc);
        sdt.setTimeZone(tz);
        try {
            re = sdt.parse(value);
        } catch (ParseException ex) {
            re = new Date();
        }
        return re;
    }


    public Date getSelectedDate() {
        return selectedDate;
    }

    public Mode getMode() {
        return mode;
    }

    public String getName() {
        return name;
    }

    public Locale getLocale() {
        return locale;
    }

    public Date getMaxDate() {
        return maxDate;
    }

    public Date getMinDate() {
        return minDate;
    }
}
