package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Stands in for the shared base of the haibin CalendarView's month and week views
 * (com.haibin.calendarview), which no registry the build uses serves. A plain stand-in holding
 * the paints and cell sizes the app's own month and week views draw with; field names are the
 * ones they write. The cell sizes are set from the view's size (see MonthView and WeekView).
 */
public abstract class BaseView extends View {
    /** Day text of the current month. */
    protected final Paint b = paint(0xFF333333);
    /** Day text of other months. */
    protected final Paint c = paint(0xFFBBBBBB);
    /** Lunar text. */
    protected final Paint d = paint(0xFF999999);
    /** Lunar text of the selected day. */
    protected final Paint e = paint(Color.WHITE);
    /** Lunar text of a day with a scheme. */
    protected final Paint g = paint(0xFF999999);
    /** Scheme mark. */
    protected final Paint h = paint(0xFFFFE0B2);
    /** Selected-day mark. */
    protected final Paint i = paint(0xFF3399FF);
    /** Day text of a day with a scheme. */
    protected final Paint j = paint(0xFF333333);
    /** Day text of the selected day. */
    protected final Paint k = paint(Color.WHITE);
    /** Day text of today. */
    protected final Paint l = paint(Color.RED);
    /** Cell height. */
    protected int p;
    /** Cell width. */
    protected int q;
    /** Baseline of the day text, from a cell's top. */
    protected float r;

    /**
     * Colours and text sizes are fixed here; the library takes them from the CalendarView's
     * attributes.
     */
    public BaseView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        for (Paint paint : new Paint[]{b, c, j, k, l}) {
            paint.setTextSize(16 * density);
        }
        for (Paint paint : new Paint[]{d, e, g}) {
            paint.setTextSize(10 * density);
        }
    }

    /**
     * Sets the cell sizes for a grid of rows by 7 days over the view.
     */
    void setCellSize(int width, int height, int rows) {
        q = width / 7;
        p = height / rows;
        Paint.FontMetrics metrics = b.getFontMetrics();
        r = p / 2f - (metrics.ascent + metrics.descent) / 2;
    }

    private static Paint paint(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.CENTER);
        return paint;
    }
}
