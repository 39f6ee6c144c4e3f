/*
 * Tests how RemindRepository turns dates into calendar events. Each case clears every remind, adds
 * one date and reads the events back through RemindTest's helpers. Each event comes back as a
 * string of its start, its rule and a trailing number. Expectations that may pass the year end are
 * computed at run time, so the tests hold on any day.
 */
package com.meldetro.countdown.reminder;

import static com.meldetro.countdown.reminder.RemindTest.DAY;
import static com.meldetro.countdown.reminder.RemindTest.app;
import static com.meldetro.countdown.reminder.RemindTest.date;
import static com.meldetro.countdown.reminder.RemindTest.events;
import static com.meldetro.countdown.reminder.RemindTest.nine;
import static com.meldetro.countdown.reminder.RemindTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.meldetro.countdown.data.CountdownRepository;
import com.meldetro.countdown.db.bean.DateBean;
import com.meldetro.countdown.util.DateUtil;

import android.icu.util.ChineseCalendar;

import host.calendar.CalendarProviderStandIn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemindRulesTest {
    @Before
    public void setUp() {
        // Registered before each test so every remind call finds a calendar provider.
        Robolectric.setupContentProvider(CalendarProviderStandIn.class, "com.android.calendar");
    }

    /**
     * Clears first so only this date's events are seen; null means no event at all, otherwise the
     * events are joined by commas.
     */
    private static String added(DateBean date) {
        RemindRepository.INSTANCE.deleteAllReminds(app());
        RemindRepository.INSTANCE.remindDates(Collections.singletonList(date), app());
        List<String> events = events();
        return events.isEmpty() ? null : String.join(",", events);
    }

    // One event per date at 09:00 GMT+8 of its next occurrence: none only ahead, weekly/monthly with a rule to year end, yearly once this year.
    @Test
    public void eventsByRepeat() {
        // soon is an hour from now; weekly lies exactly two weeks before it, so its next weekly
        // occurrence is soon; past is a year before soon. end is the last day of December at the
        // current time of day.
        Calendar c = Calendar.getInstance(), end = Calendar.getInstance();
        end.set(Calendar.MONTH, 11);
        end.set(Calendar.DAY_OF_MONTH, 31);
        c.add(Calendar.HOUR_OF_DAY, 1);
        long soon = c.getTimeInMillis();
        c.add(Calendar.WEEK_OF_YEAR, -2);
        long weekly = c.getTimeInMillis();
        c.add(Calendar.WEEK_OF_YEAR, 2);
        c.add(Calendar.YEAR, -1);
        long past = c.getTimeInMillis(), month = DateUtil.INSTANCE.getNextMonthTime(past), year = DateUtil.INSTANCE.getNextYearTime(past);
        assertEquals(nine(soon + 2 * DAY) + " null 5", added(date(soon + 2 * DAY, 0, true, 5)));
        // Two hours before soon is an hour ago, already passed for a date that does not repeat.
        assertNull(added(date(soon - 2 * 3600000L, 0, true, 5)));
        // The same future date with the third argument false writes nothing.
        assertNull(added(date(soon + 2 * DAY, 0, false, 5)));
        assertEquals(nine(soon) + " " + until("WEEKLY") + " 10", added(date(weekly, 1, true, 10)));
        // A next occurrence after end writes nothing, so the expectation becomes null then; late
        // in December, for example, the next month falls in the coming year.
        assertEquals(month < end.getTimeInMillis() ? nine(month) + " " + until("MONTHLY") + " 15" : null, added(date(past, 2, true, 15)));
        assertEquals(year < end.getTimeInMillis() ? nine(year) + " null 1440" : null, added(date(past, 3, true, 1440)));
        // A year back and an hour before now, repeating yearly, is expected to write no event.
        assertNull(added(date(past - 2 * 3600000L, 3, true, 0)));
        // With auto-remind off, even a future date writes nothing.
        CountdownRepository.instance.setAutoRemindEnable(false);
        assertNull(added(date(soon + 2 * DAY, 0, true, 5)));
    }

    // Lunar monthly and yearly dates: an event without a rule for each occurrence from now to the year's end, a stored date ahead included.
    @Test
    public void lunarEventsToYearEnd() {
        Calendar end = Calendar.getInstance();
        end.set(Calendar.MONTH, 11);
        end.set(Calendar.DAY_OF_MONTH, 31);
        // Midnight three days ahead, so the first lunar occurrence is still to come.
        long ahead = DateUtil.INSTANCE.getMidnight(System.currentTimeMillis() + 3 * DAY);
        List<String> monthly = new ArrayList<>();
        // k = 0 is the stored date itself; each further lunar month is listed until one reaches
        // end.
        for (int k = 0; ; k++) {
            ChineseCalendar c = new ChineseCalendar();
            c.setTimeInMillis(ahead);
            c.add(ChineseCalendar.MONTH, k);
            if (c.getTimeInMillis() >= end.getTimeInMillis()) break;
            monthly.add(nine(c.getTimeInMillis()) + " null 0");
        }
        DateBean temple = date(ahead, 2, true, 0);
        temple.setLunar(true);
        assertEquals(monthly.isEmpty() ? null : String.join(",", monthly), added(temple));
        ChineseCalendar c = new ChineseCalendar();
        c.setTimeInMillis(ahead);
        // Moves the date back by the current year minus 1950 years of the Chinese calendar.
        c.add(ChineseCalendar.YEAR, 1950 - end.get(Calendar.YEAR));
        DateBean grandma = date(c.getTimeInMillis(), 3, true, 15);
        grandma.setLunar(true);
        // The expected next occurrence is taken from DateUtil's lunar-year step from now.
        long next = DateUtil.INSTANCE.getNextLunarYearTime(grandma.getTimeMill(), System.currentTimeMillis());
        assertEquals(next < end.getTimeInMillis() ? nine(next) + " null 15" : null, added(grandma));
    }

    // A date already in the calendar, or another on the same day, adds no second event.
    @Test
    public void noDuplicateEvents() {
        // One minute after 09:00 two days ahead; a falls an hour later on the same day.
        long day = nine(System.currentTimeMillis() + 2 * DAY) + 60000;
        DateBean a = date(day + 3600000, 0, true, 0);
        // a appears twice, with another date on its day between, then is added again alone. Only
        // a's event with its 0 remains, so every later entry adds nothing.
        RemindRepository.INSTANCE.remindDates(Arrays.asList(a, date(day, 0, true, 15), a), app());
        RemindRepository.INSTANCE.remindDates(Collections.singletonList(a), app());
        assertEquals(Collections.singletonList(nine(day) + " null 0"), events());
    }
}
