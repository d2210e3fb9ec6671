/*
 * Converts dates between the Gregorian and Jalali calendars by turning a date into a day count
 * from a fixed start and rebuilding it in the other calendar. YearMonthDate carries a year, a
 * zero-based month and a day, and converts to and from java.util.Date through Calendar.
 * gregorianToJalali and jalaliToGregorian each take and return a YearMonthDate, and both use the
 * same 79-day offset between their two day counts. The two lookup methods turn a month or weekday
 * index into a fixed display string.
 */
package com.talnemex.utils;

import java.util.Calendar;
import java.util.Date;

public class JalaliDateHelper {
    /**
     * Mutable holder in which the month is zero-based, like Calendar.MONTH, and the day is
     * one-based.
     */
    public static class YearMonthDate {
        private int year;
        private int month;
        private int day;

        public YearMonthDate(int year, int month, int day) {
            this.year = year;
            this.month = month;
            this.day = day;
        }

        /**
         * Reads the fields in the default time zone, so the month stays zero-based and the time of
         * day is dropped.
         */
        public YearMonthDate(Date date) {
            final Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.setTime(date);
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
        }

        /**
         * clear() zeroes the time fields, so the result is midnight in the default time zone, and
         * a lenient Calendar rolls an out-of-range day into the next month.
         */
        public Date convertToDate() {
            final Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            return calendar.getTime();
        }

        public int getDay() {
            return day;
        }

        public int getMonth() {
            return month;
        }

        public int getYear() {
            return year;
        }

        public void setDay(int day) {
            this.day = day;
        }

        public void setMonth(int month) {
            this.month = month;
        }

        public void setYear(int year) {
            this.year = year;
        }

        @Override
        public String toString() {
            // Adds 1 only to the month so the text shows it one-based; month 0, day 2 of 1379
            // prints as 1379/1/2.
            return getYear() + "/" + (getMonth() + 1) + "/" + getDay();
        }
    }

    /**
     * Lengths for a non-leap year; each converter adds February's extra day separately.
     */
    private static final int[] GREGORIAN_DAYS_IN_MONTH = { 31, 28, 31, 30, 31,
            30, 31, 31, 30, 31, 30, 31 };

    /**
     * gregorianToJalali stops its month loop at index 11, so any leftover days land in the last
     * month.
     */
    private static final int[] JALALI_DAYS_IN_MONTH = { 31, 31, 31, 31, 31,
            31, 30, 30, 30, 30, 30, 29 };

    /**
     * The argument is changed in place (year minus 1600, day minus 1), so afterwards the caller's
     * object no longer holds the input date. Example: 2000, month 2, day 21 becomes year 400, day
     * 20.
     */
    public static YearMonthDate gregorianToJalali(YearMonthDate date) {
        if (date.getMonth() > 11 || date.getMonth() < -11)
            throw new IllegalArgumentException();

        date.setYear(date.getYear() - 1600);
        date.setDay(date.getDay() - 1);

        // Counts the days before the offset year under the leap-year rule; offset 400 gives 146000
        // + 100 - 4 + 1 = 146097.
        int gregorianDayNo = 365 * date.getYear() + (int) Math.floor((date.getYear() + 3) / 4)
                - (int) Math.floor((date.getYear() + 99) / 100)
                + (int) Math.floor((date.getYear() + 399) / 400);

        for (int i = 0; i < date.getMonth(); ++i)
            gregorianDayNo += GREGORIAN_DAYS_IN_MONTH[i];

        // Leap tests still work on the offset because 1600 is divisible by 400; offset 400 passes
        // the %400 test, giving 146097 + 59 + 1 + 20 = 146177.
        if (date.getMonth() > 1
                && ((date.getYear() % 4 == 0 && date.getYear() % 100 != 0) || (date.getYear() % 400 == 0)))
            ++gregorianDayNo;

        gregorianDayNo += date.getDay();

        int jalaliDayNo = gregorianDayNo - 79;

        // Each 12053-day block adds 33 years; in the example, 146098 gives 12 blocks with 1462
        // days left, and the year is 979 + 396 + 4 = 1379.
        int jalaliNp = (int) Math.floor(jalaliDayNo / 12053);
        jalaliDayNo %= 12053;

        int jalaliYear = 979 + 33 * jalaliNp + 4 * (int) Math.floor(jalaliDayNo / 1461);

        jalaliDayNo %= 1461;

        // The first year of each 1461-day group has 366 days, so one day is removed before the
        // rest is split into 365-day years.
        if (jalaliDayNo >= 366) {
            jalaliYear += (int) Math.floor(--jalaliDayNo / 365);
            jalaliDayNo %= 365;
        }

        int jalaliMonth = 0;
        for (; jalaliMonth < 11 && jalaliDayNo >= JALALI_DAYS_IN_MONTH[jalaliMonth]; ++jalaliMonth)
            jalaliDayNo -= JALALI_DAYS_IN_MONTH[jalaliMonth];

        // With a remainder of 1 the loop stays at month 0, so the day is 2.
        int jalaliDay = jalaliDayNo + 1;
        return new YearMonthDate(jalaliYear, jalaliMonth, jalaliDay);
    }

    /**
     * The argument is also changed in place. Example: 1379, month 0, day 2 becomes year 400, day
     * 1, which gives 146098 days and then 146177 after adding 79.
     */
    public static YearMonthDate jalaliToGregorian(YearMonthDate date) {
        if (date.getMonth() > 11 || date.getMonth() < -11)
            throw new IllegalArgumentException();

        date.setYear(date.getYear() - 979);
        date.setDay(date.getDay() - 1);

        // Each full 33 years adds 8 extra days, and ((y % 33) + 3) / 4 adds the leap days already
        // passed in the current cycle.
        int jalaliDayNo = 365 * date.getYear() + (date.getYear() / 33) * 8
                + (int) Math.floor(((date.getYear() % 33) + 3) / 4);
        for (int i = 0; i < date.getMonth(); ++i)
            jalaliDayNo += JALALI_DAYS_IN_MONTH[i];

        jalaliDayNo += date.getDay();

        int gregorianDayNo = jalaliDayNo + 79;

        // Example: 146177 gives year 2000 with 80 days left.
        int gregorianYear = 1600 + 400 * (int) Math.floor(gregorianDayNo / 146097); /* 146097 = 365*400 + 400/4 - 400/100 + 400/400 */
        gregorianDayNo %= 146097;

        boolean leap = true;
        // Only the first century of a 400-year block has 36525 days. Later centuries start with a
        // 365-day year, so leap is cleared for dates inside it; otherwise one day is added back so
        // the 1461-day groups below line up.
        if (gregorianDayNo >= 36525) /* 36525 = 365*100 + 100/4 */
        {
            gregorianDayNo--;
            gregorianYear += 100 * (int) Math.floor(gregorianDayNo / 36524); /* 36524 = 365*100 + 100/4 - 100/100 */
            gregorianDayNo %= 36524;

            if (gregorianDayNo >= 365)
                gregorianDayNo++;
            else
                leap = false;
        }

        gregorianYear += 4 * (int) Math.floor(gregorianDayNo / 1461); /* 1461 = 365*4 + 4/4 */
        gregorianDayNo %= 1461;

        // Past the 366-day first year of a group, no year is leap.
        if (gregorianDayNo >= 366) {
            leap = false;

            gregorianDayNo--;
            gregorianYear += (int) Math.floor(gregorianDayNo / 365);
            gregorianDayNo = gregorianDayNo % 365;
        }
        int i = 0;
        // There is no upper bound on i, so the day count must already be shorter than the year.
        // Example: 80 minus 31 and 29 leaves 20 at index 2, giving month 2, day 21.
        for (i = 0; gregorianDayNo >= GREGORIAN_DAYS_IN_MONTH[i] + ((i == 1 && leap) ? 1 : 0); i++)
            gregorianDayNo -= GREGORIAN_DAYS_IN_MONTH[i] + ((i == 1 && leap) ? 1 : 0);
        int gregorianMonth = i;
        int gregorianDay = gregorianDayNo + 1;

        return new YearMonthDate(gregorianYear, gregorianMonth, gregorianDay);
    }

    /**
     * The index matches the zero-based month from the converters; any value outside 0 to 11
     * returns null.
     */
    public static String localizedJalaliMonth(int month) {
        final String result;
        switch (month) {
            case 0:
                result = "\u0641\u0631\u0648\u0631\u062f\u064a\u0646";
                break;
            case 1:
                result = "\u0627\u0631\u062f\u064a\u0628\u0647\u0634\u062a";
                break;
            case 2:
                result = "\u062e\u0631\u062f\u0627\u062f";
                break;
            case 3:
                result = "\u062a\u064a\u0631";
                break;
            case 4:
                result = "\u0645\u0631\u062f\u0627\u062f";
                break;
            case 5:
                result = "\u0634\u0647\u0631\u064a\u0648\u0631";
                break;
            case 6:
                result = "\u0645\u0647\u0631";
                break;
            case 7:
                result = "\u0622\u0628\u0627\u0646";
                break;
            case 8:
                result = "\u0622\u0630\u0631";
                break;
            case 9:
                result = "\u062f\u064a";
                break;
            case 10:
                result = "\u0628\u0647\u0645\u0646";
                break;
            case 11:
                result = "\u0627\u0633\u0641\u0646\u062f";
                break;
            default:
                result = null;
        }
        return result;
    }

    /**
     * Any index outside 0 to 6 returns null.
     */
    public static String localizedJalaliWeekDay(int weekDay) {
        final String result;
        switch (weekDay) {
            case 0:
                result = "\u064a\u06a9\u0634\u0646\u0628\u0647";
                break;
            case 1:
                result = "\u062f\u0648\u0634\u0646\u0628\u0647";
                break;
            case 2:
                result = "\u0633\u0647 \u0634\u0646\u0628\u0647";
                break;
            case 3:
                result = "\u0686\u0647\u0627\u0631\u0634\u0646\u0628\u0647";
                break;
            case 4:
                result = "\u067e\u0646\u062c \u0634\u0646\u0628\u0647";
                break;
            case 5:
                result = "\u062c\u0645\u0639\u0647";
                break;
            case 6:
                result = "\u0634\u0646\u0628\u0647";
                break;
            default:
                result = null;
                break;
        }
        return result;
    }
}
