/*
 * Checks the Persian-date value type in three ways: parsing slash-separated text into year, month
 * and day, printing it back with a zero-padded two-digit month and day, and building it from
 * JalaliCalendar's conversion of Gregorian dates. The jalali helper bridges two month conventions.
 * JalaliCalendar.YearMonthDate counts months from zero, like java.util.Calendar, while
 * JPersianDate counts from one. A last check compares JDF's idea of today with the converted
 * system calendar date.
 */
package NorneLix.Utilities;

import static org.junit.Assert.assertEquals;

import com.garmeria.common.JalaliCalendar;

import org.junit.Test;

import java.util.Calendar;

public class JPersianDateTest {

    @Test
    public void parsesAndPrintsWithTwoDigitMonthAndDay() {
        JPersianDate date = new JPersianDate("1402/5/9");
        assertEquals(1402, date.GetYear());
        assertEquals(5, date.GetMonth());
        assertEquals(9, date.GetDay());
        assertEquals("1402/05/09", date.toString());
        // Pins the lower edge of printing: year 1000 yields an empty string, while 1001 pads as
        // usual.
        assertEquals("", new JPersianDate(1000, 1, 1).toString());
        assertEquals("1001/01/01", new JPersianDate(1001, 1, 1).toString());
    }

    private static String jalali(int year, int month, int day) {
        // The month goes in shifted down by one and comes out shifted up by one. For example,
        // 2023-07-31 enters as month 6, comes back as Jalali month index 4, and prints as
        // 1402/05/09.
        JalaliCalendar.YearMonthDate d = JalaliCalendar.gregorianToJalali(new JalaliCalendar.YearMonthDate(year, month - 1, day));
        return new JPersianDate(d.getYear(), d.getMonth() + 1, d.getDate()).toString();
    }

    @Test
    public void convertsAcrossNewYearAndLeapEsfand() {
        // Each pair straddles the Persian new year. The day before is the last day of Esfand,
        // which is 30 in leap years such as 1399 and 1403 and 29 otherwise, and the next day is
        // 01/01 of the following year.
        assertEquals("1399/12/30", jalali(2021, 3, 20));
        assertEquals("1400/01/01", jalali(2021, 3, 21));
        assertEquals("1401/12/29", jalali(2023, 3, 20));
        assertEquals("1402/01/01", jalali(2023, 3, 21));
        assertEquals("1402/12/29", jalali(2024, 3, 19));
        assertEquals("1403/01/01", jalali(2024, 3, 20));
        assertEquals("1403/12/30", jalali(2025, 3, 20));
        assertEquals("1404/01/01", jalali(2025, 3, 21));
        assertEquals("1402/05/09", jalali(2023, 7, 31));
        assertEquals("1404/06/31", jalali(2025, 9, 22));
        assertEquals("1404/07/01", jalali(2025, 9, 23));
        assertEquals("1392/10/11", jalali(2014, 1, 1));
    }

    @Test
    public void todayIsTheConvertedCalendarDate() {
        Calendar now = Calendar.getInstance();
        JDF today = new JDF();
        // Calendar.MONTH is already zero-based, which is what gregorianToJalali takes, so only the
        // result's month needs the +1 shift.
        JalaliCalendar.YearMonthDate expected = JalaliCalendar.gregorianToJalali(new JalaliCalendar.YearMonthDate(
                now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)));
        assertEquals(expected.getYear(), today.getIranianYear());
        assertEquals(expected.getMonth() + 1, today.getIranianMonth());
        assertEquals(expected.getDate(), today.getIranianDay());
    }
}
