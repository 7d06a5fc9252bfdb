/*
 * Formats times as display strings: the current moment in two 12-hour patterns, the current Unix
 * time in whole seconds, epoch-second strings in 12-hour or 24-hour form, and an ISO-style
 * timestamp as day/month/year. Each call builds its own SimpleDateFormat.
 */
package com.draletia.ditel.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    public static String formatCurrentDateToString()    {
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd hh:mm aa");
        return sdf.format(new Date());
    }

    public static String genDateTime() {
        // The pattern matches the one above, but the English locale keeps the AM/PM marker in
        // English whatever the device locale is.
        SimpleDateFormat df = new SimpleDateFormat("MM/dd hh:mm a", Locale.ENGLISH);
        return df.format(System.currentTimeMillis());
    }

    public static String genUnixTime() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    public static String formatUnixTimeToSDF (String unixTimeString) {
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a dd/MM/yyyy", Locale.ENGLISH);
        // The int cast drops fractional seconds, so "1600000000.75" becomes 1600000000 and is then
        // multiplied by 1000 to get milliseconds. A non-numeric string throws
        // NumberFormatException.
        return sdf.format(new Date(1000L * (int) (Math.floor(Double.parseDouble(unixTimeString) * 100000) / 100000)));

    }

    public static String formatUnixTimeToSDFVoucherType (String dateString) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");

        try {
            // For example, "2020-03-05T10:15:30.000Z" gives "05/03/2020". Input that cannot be
            // parsed returns the four-letter string "NULL", not null.
            return formatter.format(sdf.parse(dateString));
        } catch (ParseException ex) {
            return "NULL";
        }
    }

    public static String formatUnixTimeToSim (String unixTimeString) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm dd/MM", Locale.ENGLISH);
        return sdf.format(new Date(1000L * (int) (Math.floor(Double.parseDouble(unixTimeString) * 100000) / 100000)));

    }
}
