/*
 * Holds a year, month and day as plain integers with no range checks, filled from numbers or from
 * a "year/month/day" string, and prints them back as year/MM/dd with month and day padded to two
 * digits.
 */
package NorneLix.Utilities;

import java.text.DecimalFormat;

public class JPersianDate {

    //<editor-fold desc="#Field">
    private int _Year;
    private int _Month;
    private int _Day;
    //</editor-fold>

    //<editor-fold desc="#Constructor">
    public JPersianDate() {

    }

    public JPersianDate(int pYear, int pMonth, int pDay) {
        this.SetYear(pYear);
        this.SetMonth(pMonth);
        this.SetDay(pDay);
    }

    /**
     * The string is split on "/" and parsed part by part; any failure is caught and printed, so
     * parts set before it keep their values and the rest stay 0, e.g. "1402/5" gives year 1402,
     * month 5, day 0.
     */
    public JPersianDate(String pDate) {
        try {
            String[] TmpSplitDate = pDate.split("/");
            this.SetYear(Integer.parseInt(TmpSplitDate[0]));
            this.SetMonth(Integer.parseInt(TmpSplitDate[1]));
            this.SetDay(Integer.parseInt(TmpSplitDate[2]));

        } catch (Exception ep) {

            ep.printStackTrace();

        }
    }
    //</editor-fold>


    //<editor-fold desc="PUBLIC FUNC">
    public void SetYear(int pYear) {
        _Year = pYear;

    }

    public int GetYear() {
        return _Year;
    }

    public void SetMonth(int pMonth) {
        _Month = pMonth;
    }

    public int GetMonth() {
        return _Month;
    }

    public void SetDay(int pDay) {
        _Day = pDay;
    }

    public int GetDay() {
        return _Day;
    }
    //</editor-fold>

    @Override
    public String toString() {
        // Years of 1000 or less, including the 0 left by the empty constructor, print as an empty
        // string; year 1402, month 5, day 3 prints "1402/05/03".
        if (_Year > 1000) {
            return String.format("%s/%s/%s", _Year, new DecimalFormat("00").format(_Month), new DecimalFormat("00").format(_Day));
        } else {
            return "";
        }
    }
}
