package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Stands in for the haibin CalendarView's folding layout (com.haibin.calendarview.CalendarLayout),
 * which no registry the build uses serves. A plain vertical LinearLayout: the stand-in CalendarView
 * never folds to a single week, so the layout is always expanded.
 */
public class CalendarLayout extends LinearLayout {

    public CalendarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** Whether the whole month is shown, not folded to a week: always, here. */
    public boolean l() {
        return true;
    }
}
