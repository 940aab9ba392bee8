package NorneLix.Utilities;

import com.garmeria.common.JalaliCalendar;

import java.util.Calendar;

/**
 * Today's date in the Persian (Jalali) calendar, taken when the object is made. Months are 1-12.
 */
public class JDF {

    private final JalaliCalendar.YearMonthDate today;

    public JDF() {
        Calendar now = Calendar.getInstance();
        today = JalaliCalendar.gregorianToJalali(new JalaliCalendar.YearMonthDate(now.get(Calendar.YEAR),
                now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)));
    }

    public int getIranianYear() {
        return today.getYear();
    }

    public int getIranianMonth() {
        return today.getMonth() + 1;
    }

    public int getIranianDay() {
        return today.getDate();
    }
}
