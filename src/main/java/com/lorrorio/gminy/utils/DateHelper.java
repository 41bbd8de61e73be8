/*
 * Turns Unix timestamps given in seconds into display strings in the device's default locale and
 * time zone, and parses day-month-year birth dates into Date objects. Two patterns live in shared
 * formatters; the other methods build a fresh formatter per call.
 */
package com.lorrorio.gminy.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@SuppressWarnings("unused")
public class DateHelper {

    private static final SimpleDateFormat FULL_DATE_FORMAT = new SimpleDateFormat("dd MMMM yyyy  HH:mm" , Locale.getDefault());
    private static final SimpleDateFormat SHORT_DATE_FORMAT = new SimpleDateFormat("dd MMMM yyyy" , Locale.getDefault());

    public static String convertTimeStampToFullDate(long time) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            // The timestamp is in seconds and Date takes milliseconds, so 86400 becomes
            // 86,400,000, which in UTC formats as 1970-01-02.
            Date netDate = new Date(time * 1000);
            return sdf.format(netDate);
        } catch(Exception ex){
            ex.printStackTrace();
            // Any formatting failure yields an empty string instead of an exception.
            return "";
        }
    }

    public static String convertTimeStampToTime(long time) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
            Date netDate = new Date(time * 1000);
            return sdf.format(netDate);
        } catch(Exception ex){
            ex.printStackTrace();
            return "";
        }
    }

    public static String tsToDateTime(long timestamp) {
        Date date = new Date(timestamp * 1000);
        return FULL_DATE_FORMAT.format(date);
    }

    public static String tsToDate(long timestamp) {
        Date date = new Date(timestamp * 1000);
        return SHORT_DATE_FORMAT.format(date);
    }

    public static Date birthToDate(String birth) {
        try {
            return new SimpleDateFormat("dd-MM-yyyy" , Locale.getDefault()).parse(birth);
        } catch (Exception e) {
            // An unparsable or null birth string gives the current date and time.
            return new Date();
        }
    }

}
