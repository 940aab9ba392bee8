/*
 * Formats the current time, converts between Date and the "/Date(milliseconds)/" text form, and
 * builds a Persian-calendar timestamp. The formatters use the device's default time zone, and each
 * call creates its own SimpleDateFormat.
 */
package com.garmeria.common;

import NorneLix.Utilities.JDF;
import NorneLix.Utilities.JPersianDate;

import android.nfc.FormatException;
import android.text.TextUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    public static String getCurrentTime() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        String strDate = sdf.format(c.getTime());
        return strDate;
    }

    public static String getCurrentTimeAndDate() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String strDate = sdf.format(c.getTime());
        return strDate;
    }

    /**
     * Wraps the current milliseconds, e.g. 1234 gives "/Date(1234)/"; getCurrentEpochFromDate
     * builds the same form from a Date.
     */
    public static String getCurrntEpochTimeLocal() {
        return "/Date(" + System.currentTimeMillis() + ")/";
    }

    /**
     * Accepts "/Date(ms)/" or "/Date(ms+hhmm)/"; an empty value, another prefix, empty parentheses
     * or a non-numeric part ends in FormatException, and "/Date(1234+0330)/" gives a Date of 1234
     * ms.
     */
    public static Date getCurrentDateFromEpoch(String epochTime) throws FormatException {
        if (TextUtils.isEmpty(epochTime) || !epochTime.startsWith("/Date"))
            throw new FormatException();
        String epoch = epochTime.substring(epochTime.indexOf("(") + 1, epochTime.indexOf(")"));
        if (TextUtils.isEmpty(epoch)) throw new FormatException();
        try {
            // the milliseconds, already UTC, come before an optional "+hhmm" offset, which must
            // be well formed but only names the sender's zone
            long finalEpoch = Long.parseLong(epoch.split("\\+")[0]);
            if (epoch.contains("+")) {
                String[] splits = epoch.split("\\+");
                if (splits.length > 1) {
                    // An offset of fewer than four digits, e.g. "+03", makes substring throw, and
                    // the catch turns that into FormatException.
                    int h = Integer.parseInt(splits[1].substring(0, 2));
                    int m = Integer.parseInt(splits[1].substring(2, 4));
                }
            }

            return new Date(finalEpoch);
        } catch (Exception e) {
            e.printStackTrace();
            throw new FormatException();
        }
    }

    public static String getCurrentDateFromEpochString(Date date) {
        DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        return DATE_FORMAT.format(date);
    }

    public static String getCurrentEpochFromDate(Date date) {
        return "/Date(" + date.getTime() + ")/";
    }

    /**
     * Joins the Iranian date from JDF with commas and the clock time after an apostrophe, e.g.
     * "1402,05,03'14:20:00"; a year of 1000 or less leaves only the apostrophe and the time.
     */
    public static String timeanddate() {
        String Today = new JPersianDate(new JDF().getIranianYear(), new JDF().getIranianMonth(), new JDF()
                .getIranianDay()).toString().replace("/", ",");

        String imgcurTime = Today + "'" + DateUtil.getCurrentTime();
        return imgcurTime;

    }
}
