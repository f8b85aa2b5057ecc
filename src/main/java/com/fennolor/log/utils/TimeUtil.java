package com.fennolor.log.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates for the log files: the daily file is named yyyy-MM-dd, and each line starts with the
 * date and time.
 */
public class TimeUtil
{
    private static final String DATE_PATTERN = "yyyy-MM-dd";
    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";

    /**
     * Today as yyyy-MM-dd.
     */
    public static String getDate()
    {
        return new SimpleDateFormat(DATE_PATTERN, Locale.US).format(new Date());
    }

    /**
     * Now as yyyy-MM-dd HH:mm:ss.SSS.
     */
    public static String getDateTime()
    {
        return new SimpleDateFormat(DATE_TIME_PATTERN, Locale.US).format(new Date());
    }

    /**
     * Whether the text is exactly a real date written as yyyy-MM-dd.
     */
    public static boolean isDate(String text)
    {
        if (text == null || !text.matches("\\d{4}-\\d{2}-\\d{2}"))
        {
            return false;
        }

        SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN, Locale.US);
        format.setLenient(false);
        try
        {
            format.parse(text);
            return true;
        }
        catch (ParseException e)
        {
            return false;
        }
    }
}
