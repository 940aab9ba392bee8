/*
 * Converts a Gregorian date to Jalali by counting days from a fixed anchor. epochDay turns the
 * input into a UTC day number. gregorianToJalali then walks Jalali years back or forward from 1
 * Farvardin 1400, taking their lengths from isLeapJalaliYear, and splits the remaining day of the
 * year into month and date.
 */
package com.garmeria.common;

import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Converts Gregorian dates to the Persian (Jalali) calendar. Months are zero-based on both sides,
 * as in java.util.Calendar. Leap years follow the 33-year arithmetic cycle.
 */
public class JalaliCalendar {

    public static class YearMonthDate {
        private int year;
        private int month;
        private int date;

        public YearMonthDate(int year, int month, int date) {
            this.year = year;
            this.month = month;
            this.date = date;
        }

        public int getYear() {
            return year;
        }

        public int getMonth() {
            return month;
        }

        public int getDate() {
            return date;
        }
    }

    private static final long MILLIS_PER_DAY = 24L * 60 * 60 * 1000;
    // 1 Farvardin 1400 fell on 21 March 2021
    private static final int ANCHOR_YEAR = 1400;
    /**
     * Month 2 is zero-based, that is, March.
     */
    private static final long ANCHOR_DAY = epochDay(2021, 2, 21);

    private static long epochDay(int year, int month, int date) {
        GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        // clear drops the current time fields, so the millis land exactly on midnight UTC.
        cal.clear();
        cal.set(year, month, date);
        // floorDiv keeps dates before 1970 on the right day, where plain division would round
        // toward zero.
        return Math.floorDiv(cal.getTimeInMillis(), MILLIS_PER_DAY);
    }

    public static boolean isLeapJalaliYear(int year) {
        // For 1403, 25 * 1403 + 11 = 35086 and 35086 mod 33 = 7, which is leap. For 1402 the
        // remainder is 15, so 1402 is common.
        return Math.floorMod(25 * year + 11, 33) < 8;
    }

    private static int yearLength(int year) {
        return isLeapJalaliYear(year) ? 366 : 365;
    }

    public static YearMonthDate gregorianToJalali(YearMonthDate gregorian) {
        long day = epochDay(gregorian.getYear(), gregorian.getMonth(), gregorian.getDate());
        int year = ANCHOR_YEAR;
        long yearStart = ANCHOR_DAY;
        // Each pass moves one year, so the loop count grows with the distance from 1400.
        while (day < yearStart) {
            year--;
            yearStart -= yearLength(year);
        }
        while (day >= yearStart + yearLength(year)) {
            yearStart += yearLength(year);
            year++;
        }
        int dayOfYear = (int) (day - yearStart);
        // six months of 31 days, then months of 30 days, Esfand 29 or 30
        int month = dayOfYear < 186 ? dayOfYear / 31 : 6 + (dayOfYear - 186) / 30;
        int date = dayOfYear < 186 ? dayOfYear % 31 + 1 : (dayOfYear - 186) % 30 + 1;
        return new YearMonthDate(year, month, date);
    }
}
