package com.dd.catablackcar.helpers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date text as the server and the screens use it: "yyyy-MM-dd HH:mm:ss" (24-hour), e.g.
 * "2016-08-07 14:05:00". The part before the space is what Common.getDateForDisplay splits on
 * '-', the part after it is what UiHelpers.convertTo12 splits on ':'. Card expiry text is
 * "MM/yyyy".
 */
public class DateHelper {

    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String EXPIRY_DATE_FORMAT = "MM/yyyy";

    private static DateHelper mInstance;

    private DateHelper() {
    }

    public static DateHelper getInstance() {
        if (mInstance == null)
            mInstance = new DateHelper();
        return mInstance;
    }

    public String getDateString(Date date) {
        return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).format(date);
    }

    /**
     * Reads card expiry text, e.g. "04/2027" gives the first of April 2027. Text that does not
     * parse gives null.
     */
    public static Date getDateForString(String date) {
        try {
            return new SimpleDateFormat(EXPIRY_DATE_FORMAT, Locale.US).parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * True when the text has exactly the pattern's length and parses strictly under it, so
     * "04/2027" is valid for "MM/yyyy" while "13/2027" and "4/27" are not.
     */
    public boolean isDateValid(String date, String format) {
        if (date.length() != format.length())
            return false;
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
        dateFormat.setLenient(false);
        try {
            dateFormat.parse(date);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }
}
