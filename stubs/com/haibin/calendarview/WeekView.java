package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;

/**
 * Stands in for the haibin CalendarView's week view base (com.haibin.calendarview.WeekView),
 * which no registry the build uses serves. A plain stand-in with the hooks the app's week view
 * overrides, under the names it writes; the stand-in CalendarView shows a framework DatePicker, so
 * it draws no week row of its own.
 */
public abstract class WeekView extends BaseView {

    public WeekView(Context context) {
        super(context);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        setCellSize(width, height, 1);
        h();
    }

    /** Draws the scheme mark of the cell at x. */
    protected abstract void d(Canvas canvas, Calendar calendar, int x);

    /** Draws the selected-day mark of the cell at x; true to draw its scheme too. */
    protected abstract boolean e(Canvas canvas, Calendar calendar, int x, boolean hasScheme);

    /** Draws the day and lunar text of the cell at x. */
    protected abstract void f(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected);

    /** Called once the cell sizes are known. */
    protected abstract void h();
}
