/*
 * Tests DateUtil's day counting, parsing and formatting, the next-occurrence results for weekly,
 * monthly, yearly and lunar repeats, and lunar day labels. Every test runs with the default zone
 * set to Europe/Berlin and restored afterwards, so expected values built with Calendar in the
 * default zone match DateUtil's, including across the March daylight-saving change. Helpers build
 * local times with months counted from 1.
 */
package com.meldetro.countdown.util;

import static java.util.Calendar.DAY_OF_MONTH;
import static java.util.Calendar.DAY_OF_WEEK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateUtilTest {
    private final DateUtil d = DateUtil.INSTANCE;
    private TimeZone saved;

    @Before
    public void setUp() {
        // Kept so tearDown can restore the zone for later tests in the same JVM.
        saved = TimeZone.getDefault();
        zone(TimeZone.getTimeZone("Europe/Berlin"));
    }

    @After
    public void tearDown() {
        zone(saved);
    }

    // Android's TimeZone.setDefault also drops ICU's cached default zone; the JVM's does not.
    private static void zone(TimeZone z) {
        TimeZone.setDefault(z);
        android.icu.util.TimeZone.setICUDefault(null);
    }

    private static Calendar cal(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return c;
    }

    /**
     * Local time in the default zone, month counted from 1; clear zeroes the seconds and
     * milliseconds first.
     */
    private static long at(int y, int m, int day, int h, int min) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, m - 1, day, h, min);
        return c.getTimeInMillis();
    }

    private static long plusDays(long time, int days) {
        Calendar c = cal(time);
        c.add(DAY_OF_MONTH, days);
        return c.getTimeInMillis();
    }

    @Test
    public void dayDifferencesAndDateText() {
        // daysBetween counts calendar days, not 24 hour spans: one hour across midnight gives 1,
        // the reverse order -1, and any two times on one day 0.
        assertEquals(1, d.daysBetween(at(2024, 1, 1, 23, 30), at(2024, 1, 2, 0, 30)));
        assertEquals(-1, d.daysBetween(at(2024, 1, 2, 0, 30), at(2024, 1, 1, 23, 30)));
        assertEquals(0, d.daysBetween(at(2024, 1, 2, 0, 0), at(2024, 1, 2, 23, 59)));
        // 2024-03-31 has 23 hours in Berlin
        assertEquals(1, d.daysBetween(at(2024, 3, 31, 0, 0), at(2024, 4, 1, 0, 0)));
        // parseDate gives local midnight of the day.
        assertEquals(at(2024, 3, 31, 0, 0), d.parseDate("2024-03-31"));
        assertEquals("2024-02-29", d.formatDate(d.parseDate("2024-02-29")));
        // MineFragment's "N days before / after"
        assertEquals("2024-02-14", d.formatDate(d.daysBefore(30, d.parseDate("2024-03-15"))));
        assertEquals("2025-01-14", d.formatDate(d.daysBefore(-30, d.parseDate("2024-12-15"))));
    }

    @Test
    public void nextWeekMonthYearFromToday() {
        // Results are compared with today's local midnight.
        long today = d.getMidnight(d.now());
        long lastWeek = plusDays(today, -7);
        // A midnight one week back repeats weekly to today's date, while the Time variant treats
        // today's midnight as passed and gives seven days later.
        assertEquals(today, d.getNextWeekDate(lastWeek));
        assertEquals(plusDays(today, 7), d.getNextWeekTime(lastWeek));
        // The start date's weekday is kept, and the result falls within the next seven days.
        long tuesday = d.getNextWeekDate(at(2019, 12, 31, 9, 0));
        assertEquals(Calendar.TUESDAY, cal(tuesday).get(DAY_OF_WEEK));
        assertTrue(tuesday >= today && d.daysBetween(today, tuesday) < 7);
        // the 31st falls on the month's last day
        Calendar monthEnd = cal(today);
        monthEnd.set(DAY_OF_MONTH, monthEnd.getActualMaximum(DAY_OF_MONTH));
        // A start on the 31st lands on this month's last day, whatever its length.
        assertEquals(monthEnd.getTimeInMillis(), d.getNextMonthDate(at(2020, 1, 31, 10, 0)));
        // Feb 29 falls on Feb 28 outside leap years
        int year = cal(today).get(Calendar.YEAR);
        // Expected: this year's last February day, or next year's if that day has passed.
        long feb = at(year, 2, new GregorianCalendar().isLeapYear(year) ? 29 : 28, 0, 0);
        if (feb < today) feb = at(year + 1, 2, new GregorianCalendar().isLeapYear(year + 1) ? 29 : 28, 0, 0);
        assertEquals(feb, d.getNextYearDate(at(2020, 2, 29, 8, 0)));
    }

    @Test
    public void nextLunarMonthAndYear() {
        // The monthly lunar repeat lands in the leap month, which lunarText labels 闰二月初一, while
        // the yearly one skips it.
        long second = at(2023, 2, 20, 12, 0);
        assertEquals(at(2023, 3, 22, 12, 0), d.getNextLunarMonthTime(second, at(2023, 3, 1, 0, 0)));
        // yearly skips the leap month 闰二月
        assertEquals(at(2024, 3, 10, 12, 0), d.getNextLunarYearTime(second, at(2023, 3, 1, 0, 0)));
        long newYear = at(2024, 2, 10, 9, 0);
        // From the day labelled 正月初一, both repeats reach the next such day and keep the 09:00
        // time.
        assertEquals(at(2025, 1, 29, 9, 0), d.getNextLunarMonthTime(newYear, at(2025, 1, 1, 0, 0)));
        assertEquals(at(2025, 1, 29, 9, 0), d.getNextLunarYearTime(newYear, at(2024, 2, 11, 0, 0)));
        assertEquals(at(2026, 2, 17, 9, 0), d.getNextLunarYearTime(newYear, at(2026, 1, 1, 0, 0)));
        // later the same day: next year for reminders, today for day counts
        assertEquals(at(2026, 2, 17, 9, 0), d.getNextLunarYearTime(newYear, at(2025, 1, 29, 18, 0)));
        // The Date variant returns midnight of the matching day.
        assertEquals(at(2025, 1, 29, 0, 0), d.getNextLunarYearDate(newYear, at(2025, 1, 29, 18, 0)));
        // 腊月三十 falls on 廿九 when 腊月 is short
        assertEquals(at(2025, 1, 28, 12, 0), d.getNextLunarYearTime(at(2024, 2, 9, 12, 0), at(2024, 2, 10, 0, 0)));
    }

    @Test
    public void lunarText() {
        assertEquals("正月初一", d.formatLunar(at(2024, 2, 10, 0, 0)));
        assertEquals("正月初十", d.formatLunar(at(2024, 2, 19, 0, 0)));
        assertEquals("正月二十", d.formatLunar(at(2024, 2, 29, 0, 0)));
        assertEquals("腊月三十", d.formatLunar(at(2024, 2, 9, 0, 0)));
        assertEquals("腊月廿九", d.formatLunar(at(2025, 1, 28, 0, 0)));
        assertEquals("冬月初一", d.formatLunar(at(2024, 12, 1, 0, 0)));
        assertEquals("闰二月初一", d.formatLunar(at(2023, 3, 22, 0, 0)));
    }
}
