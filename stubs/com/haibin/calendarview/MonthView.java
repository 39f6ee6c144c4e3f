package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;

/**
 * Stands in for the haibin CalendarView's month view base (com.haibin.calendarview.MonthView),
 * which no registry the build uses serves. A plain stand-in with the hooks the app's month view
 * overrides, under the names it writes; the stand-in CalendarView shows a framework DatePicker, so
 * it draws no month grid of its own.
 */
public abstract class MonthView extends BaseView {

    public MonthView(Context context) {
        super(context);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        setCellSize(width, height, 6);
        i();
    }

    /** Draws the scheme mark of the cell at x, y. */
    protected abstract void e(Canvas canvas, Calendar calendar, int x, int y);

    /** Draws the selected-day mark of the cell at x, y; true to draw its scheme too. */
    protected abstract boolean f(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme);

    /** Draws the day and lunar text of the cell at x, y. */
    protected abstract void g(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected);

    /** Called once the cell sizes are known. */
    protected abstract void i();
}
