package com.haibin.calendarview;

import android.icu.util.ChineseCalendar;

import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Stands in for the haibin CalendarView's day (com.haibin.calendarview.Calendar), which no
 * registry the build uses serves. A plain stand-in holding what the app reads; member names are
 * the ones its calendar views and date dialog write. Months count from 1.
 */
public class Calendar {
    private static final String[] LUNAR_MONTHS = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    private static final String[] NUMBERS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

    private final int year;
    private final int month;
    private final int day;

    public Calendar(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /** Day of the month. */
    public int a() {
        return day;
    }

    /**
     * Lunar text of the day from the Chinese calendar: the lunar month's name on its first day
     * (for example 正月), else the day (初五, 十六, 廿三).
     */
    public String b() {
        ChineseCalendar lunar = new ChineseCalendar(new GregorianCalendar(year, month - 1, day).getTime());
        int lunarDay = lunar.get(ChineseCalendar.DAY_OF_MONTH);
        if (lunarDay == 1) {
            return LUNAR_MONTHS[lunar.get(ChineseCalendar.MONTH)] + "月";
        }
        if (lunarDay <= 10) {
            return "初" + NUMBERS[lunarDay - 1];
        }
        if (lunarDay % 10 == 0) {
            return NUMBERS[lunarDay / 10 - 1] + "十";
        }
        return (lunarDay < 20 ? "十" : "廿") + NUMBERS[lunarDay % 10 - 1];
    }

    /** Month, from 1. */
    public int c() {
        return month;
    }

    public int h() {
        return year;
    }

    /** Whether this is today. */
    public boolean j() {
        java.util.Calendar today = java.util.Calendar.getInstance();
        return k() && day == today.get(java.util.Calendar.DAY_OF_MONTH);
    }

    /** Whether this day is in the current month. */
    public boolean k() {
        // This compares with today's month, whereas in the library this flag marks the days of the
        // month being shown.
        java.util.Calendar today = java.util.Calendar.getInstance();
        return year == today.get(java.util.Calendar.YEAR) && month == today.get(java.util.Calendar.MONTH) + 1;
    }

    /**
     * The date as yyyy-MM-dd, for example 2026-03-05.
     */
    @Override
    public String toString() {
        return String.format(Locale.ROOT, "%04d-%02d-%02d", year, month, day);
    }
}
