package com.gn.codebase.datamonitor.usage;

import android.content.Context;

import java.util.Calendar;

/**
 * Time ranges of the usage screens. Periods: 0 hour, 1 day, 2 week, 3 month; offset 0 is the
 * current one and -1 the one before it.
 */
public class DateUtils {

    public static class DateRange {
        public final long startMillis;
        public final long endMillis;
        private final int period;

        DateRange(long startMillis, long endMillis, int period) {
            this.startMillis = startMillis;
            this.endMillis = endMillis;
            this.period = period;
        }

        public String getLabel(Context context) {
            int flags = android.text.format.DateUtils.FORMAT_SHOW_DATE | android.text.format.DateUtils.FORMAT_ABBREV_MONTH;
            // Hour ranges pass the end as it is and show times.
            if (period == 0) {
                flags |= android.text.format.DateUtils.FORMAT_SHOW_TIME;
                return android.text.format.DateUtils.formatDateRange(context, startMillis, endMillis, flags);
            }
            if (period == 1) {
                flags |= android.text.format.DateUtils.FORMAT_SHOW_WEEKDAY | android.text.format.DateUtils.FORMAT_ABBREV_WEEKDAY;
            } else if (period == 3) {
                flags = android.text.format.DateUtils.FORMAT_SHOW_DATE | android.text.format.DateUtils.FORMAT_NO_MONTH_DAY
                        | android.text.format.DateUtils.FORMAT_SHOW_YEAR;
            }
            // The end is exclusive: the last millisecond keeps the label inside the range.
            return android.text.format.DateUtils.formatDateRange(context, startMillis, endMillis - 1, flags);
        }
    }

    public static DateRange createRange(int offset, int period) {
        Calendar calendar = Calendar.getInstance();
        // These three lines cut the time down to the start of the current hour.
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        int field = Calendar.HOUR_OF_DAY;
        if (period != 0) {
            // Day, week and month ranges start at midnight.
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            field = Calendar.DAY_OF_MONTH;
        }
        if (period == 2) {
            // Steps back to the locale's first day of the week. On a Wednesday with weeks starting
            // on Sunday the index is 3, which lands on Sunday.
            calendar.add(Calendar.DAY_OF_MONTH, -dayOfWeekIndex(calendar));
            field = Calendar.WEEK_OF_YEAR;
        } else if (period == 3) {
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            field = Calendar.MONTH;
        }
        // offset moves whole periods (-1 is the one before). The end is one period after the
        // start, so the range is start inclusive, end exclusive.
        calendar.add(field, offset);
        long start = calendar.getTimeInMillis();
        calendar.add(field, 1);
        return new DateRange(start, calendar.getTimeInMillis(), period);
    }

    /**
     * Days in the month at the given offset (0 the current one).
     */
    public static int daysInMonth(int offset) {
        Calendar calendar = Calendar.getInstance();
        // The month's first day fixes which month is measured. In March, offset -1 gives
        // February's 28 or 29.
        calendar.setTimeInMillis(createRange(offset, 3).startMillis);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * The bar a timestamp falls in: its hour for a day (1), its day of the week for a week (2),
     * its day of the month, from 0, for a month (3).
     */
    public static int getTimeIndex(long timestamp, int period) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        if (period == 1) {
            return calendar.get(Calendar.HOUR_OF_DAY);
        }
        if (period == 2) {
            return dayOfWeekIndex(calendar);
        }
        // Any period other than 1 or 2 falls through to the day of the month.
        return calendar.get(Calendar.DAY_OF_MONTH) - 1;
    }

    public static long roundedHourMillis() {
        return createRange(0, 0).startMillis;
    }

    public static long nextHourMillis() {
        return createRange(0, 0).endMillis;
    }

    public static long currentMinuteMillis() {
        // Integer division drops the seconds. For example, 125,999 ms becomes 120,000.
        return System.currentTimeMillis() / 60000L * 60000L;
    }

    private static int dayOfWeekIndex(Calendar calendar) {
        // Adding 7 keeps the result in 0 to 6. Sunday (1) with Monday first (2) gives (1 - 2 + 7)
        // % 7 = 6.
        return (calendar.get(Calendar.DAY_OF_WEEK) - calendar.getFirstDayOfWeek() + 7) % 7;
    }
}
