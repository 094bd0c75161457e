/*
 * Plain JUnit checks of DateUtils against java.util.Calendar arithmetic in the default time zone.
 * createRange(offset, period) is tried for periods 0 to 3, read here as hour, day, week and month.
 * daysInMonth and getTimeIndex, the slot a time falls in within its period, are tested too. Locale
 * is changed only inside try/finally and then restored, because it sets the first day of the week.
 */
package com.gn.codebase.datamonitor.usage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Calendar;
import java.util.Locale;

public class DateUtilsTest {
    private static final long H = 3600000L;

    private static Calendar at(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return c;
    }

    /**
     * Calendar.add follows month lengths and daylight-saving changes, so the expected bounds are
     * not fixed numbers of milliseconds.
     */
    private static long shifted(long millis, int field, int amount) {
        Calendar c = at(millis);
        c.add(field, amount);
        return c.getTimeInMillis();
    }

    @Test
    public void rangesStartOnTheirBoundaryAndStepByPeriod() {
        long now = System.currentTimeMillis();
        // Indexed by period: the field that one period steps.
        int[] fields = {Calendar.HOUR_OF_DAY, Calendar.DAY_OF_MONTH, Calendar.WEEK_OF_YEAR, Calendar.MONTH};
        for (int period = 0; period < 4; period++) {
            DateUtils.DateRange current = DateUtils.createRange(0, period);
            assertTrue(current.startMillis <= now && now < current.endMillis);
            Calendar c = at(current.startMillis);
            // None of these fields can be negative, so a zero sum means each is zero. The hour is
            // checked only for periods of a day or longer.
            assertEquals(0, c.get(Calendar.MINUTE) + c.get(Calendar.SECOND) + c.get(Calendar.MILLISECOND)
                    + (period > 0 ? c.get(Calendar.HOUR_OF_DAY) : 0));
            for (int offset : new int[]{0, -1, -6}) {
                DateUtils.DateRange r = DateUtils.createRange(offset, period);
                assertEquals(shifted(current.startMillis, fields[period], offset), r.startMillis);
                // The end of one range is the start of the next, so ranges at consecutive offsets
                // leave no gap.
                assertEquals(shifted(current.startMillis, fields[period], offset + 1), r.endMillis);
            }
        }
        assertEquals(1, at(DateUtils.createRange(-1, 3).startMillis).get(Calendar.DAY_OF_MONTH));
        Locale saved = Locale.getDefault();
        try {
            Locale.setDefault(Locale.US);
            // The week begins on the locale's first day: Sunday in the US and Monday in France.
            assertEquals(Calendar.SUNDAY, at(DateUtils.createRange(0, 2).startMillis).get(Calendar.DAY_OF_WEEK));
            Locale.setDefault(Locale.FRANCE);
            assertEquals(Calendar.MONDAY, at(DateUtils.createRange(-1, 2).startMillis).get(Calendar.DAY_OF_WEEK));
            // In France the current week starts on Monday, so one hour into that Monday is index
            // 0.
            assertEquals(0, DateUtils.getTimeIndex(DateUtils.createRange(0, 2).startMillis + H, 2));
        } finally {
            Locale.setDefault(saved);
        }
    }

    @Test
    public void monthDayCountAndTimeIndexPerPeriod() {
        for (int offset = 0; offset >= -12; offset--) {
            DateUtils.DateRange month = DateUtils.createRange(offset, 3);
            // Rounded because a month with a daylight-saving change spans one hour more or less.
            // For example, 745 hours / 24 = 31.04 gives 31 days.
            int days = (int) Math.round((month.endMillis - month.startMillis) / (24.0 * H));
            assertEquals(days, DateUtils.daysInMonth(offset));
            assertEquals(0, DateUtils.getTimeIndex(month.startMillis, 3));
            // One hour into the tenth day, so the index counts days from the month start, with the
            // first day as 0.
            assertEquals(9, DateUtils.getTimeIndex(shifted(month.startMillis, Calendar.DAY_OF_MONTH, 9) + H, 3));
            assertEquals(days - 1, DateUtils.getTimeIndex(month.endMillis - 1, 3));
        }
        DateUtils.DateRange day = DateUtils.createRange(-1, 1);
        assertEquals(0, DateUtils.getTimeIndex(day.startMillis, 1));
        // 13:59 gives 13: the index is the hour, with the minutes dropped and no rounding up.
        assertEquals(13, DateUtils.getTimeIndex(shifted(day.startMillis, Calendar.HOUR_OF_DAY, 13) + 59 * 60000, 1));
        assertEquals(23, DateUtils.getTimeIndex(day.endMillis - 1, 1));
        DateUtils.DateRange week = DateUtils.createRange(0, 2);
        for (int d = 0; d < 7; d++) {
            assertEquals(d, DateUtils.getTimeIndex(shifted(week.startMillis, Calendar.DAY_OF_MONTH, d) + H, 2));
        }
        // The last millisecond of the week is still in its seventh day.
        assertEquals(6, DateUtils.getTimeIndex(week.endMillis - 1, 2));
    }
}
