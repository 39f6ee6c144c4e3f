package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;
import android.widget.FrameLayout;

/**
 * Stands in for the haibin CalendarView (com.haibin.calendarview.CalendarView), which no registry
 * the build uses serves; rebuilding it would outgrow its one caller, the date dialog. A plain
 * stand-in: it holds the framework's own DatePicker, and each date picked there (or moved to) is
 * told to the listeners. Member names are the ones the dialog writes; months count from 1.
 */
public class CalendarView extends FrameLayout {

    /** Told each picked date. */
    public interface k {
        void a(Calendar calendar, boolean isClick);
    }

    /** Told a date in a newly shown month. */
    public interface o {
        void b(Calendar calendar);
    }

    /** Told a newly shown year. */
    public interface p {
        void c(int year);
    }

    private final DatePicker picker;
    private k dateSelectedListener;
    private o weekPageSelectorListener;
    private p yearChangeListener;
    private int shownYear;
    private int shownMonth;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        picker = new DatePicker(context);
        shownYear = getCurYear();
        shownMonth = getCurMonth();
        picker.init(shownYear, shownMonth - 1, getCurDay(),
                (view, year, monthOfYear, dayOfMonth) -> onPicked(year, monthOfYear + 1, dayOfMonth));
        addView(picker);
    }

    public void setOnDateSelectedListener(k listener) {
        dateSelectedListener = listener;
    }

    public void setOnWeekPageSelectorListener(o listener) {
        weekPageSelectorListener = listener;
    }

    public void setOnYearChangeListener(p listener) {
        yearChangeListener = listener;
    }

    /** Today's year. */
    public int getCurYear() {
        return java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
    }

    /** Today's month, from 1. */
    public int getCurMonth() {
        return java.util.Calendar.getInstance().get(java.util.Calendar.MONTH) + 1;
    }

    /** Today's day of the month. */
    public int getCurDay() {
        return java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH);
    }

    /**
     * Moves to and picks the given date (month from 1).
     */
    public void i(int year, int month, int day) {
        picker.updateDate(year, month - 1, day);
    }

    /**
     * Moves to and picks today.
     */
    public void k() {
        i(getCurYear(), getCurMonth(), getCurDay());
    }

    /**
     * Moves the picker to the given year, keeping the month and day.
     */
    public void n(int year) {
        picker.updateDate(year, picker.getMonth(), picker.getDayOfMonth());
    }

    private void onPicked(int year, int month, int day) {
        Calendar calendar = new Calendar(year, month, day);
        if (year != shownYear && yearChangeListener != null) {
            yearChangeListener.c(year);
        }
        if ((year != shownYear || month != shownMonth) && weekPageSelectorListener != null) {
            weekPageSelectorListener.b(calendar);
        }
        shownYear = year;
        shownMonth = month;
        if (dateSelectedListener != null) {
            // isClick is true here even for dates moved to by i, k or n; the library passes false
            // when the user did not click.
            dateSelectedListener.a(calendar, true);
        }
    }
}
