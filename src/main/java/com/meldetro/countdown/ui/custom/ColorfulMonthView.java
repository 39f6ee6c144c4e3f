/*
 * Month grid cell painter built on the calendar library's MonthView. It fills a circle with paint
 * h from e and with paint i from f. It writes two text lines per cell from g, picking paints by
 * selection and scheme state. The circle radius is set in the i() hook.
 */
package com.meldetro.countdown.ui.custom;

import android.content.Context;
import android.graphics.Canvas;

import com.haibin.calendarview.MonthView;
import com.haibin.calendarview.Calendar;

public class ColorfulMonthView extends MonthView {

    private int circleRadius;

    public ColorfulMonthView(Context context) {
        super(context);
    }

    @Override
    protected void e(Canvas canvas, Calendar calendar, int x, int y) {
        // Centers the circle at x + q/2, y + p/2, e.g. x 0, y 0, q 100, p 80 gives (50, 40).
        canvas.drawCircle(x + q / 2, y + p / 2, circleRadius, h);
    }

    @Override
    protected boolean f(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        // Same circle center and radius as e, painted with i; it returns true whatever the input.
        canvas.drawCircle(x + q / 2, y + p / 2, circleRadius, i);
        return true;
    }

    @Override
    protected void g(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        int cx = x + q / 2;
        // The first line's baseline sits p/8 above y plus r, e.g. p 80, y 0 gives r - 10; the
        // second line is at r + p/7, i.e. r + 11.
        int top = y - p / 8;
        if (isSelected) {
            canvas.drawText(String.valueOf(calendar.a()), cx, top + r, k);
            canvas.drawText(calendar.b(), cx, r + y + p / 7, e);
        } else if (hasScheme) {
            // If calendar.j() is true, paint l is used; otherwise it is j when calendar.k() is
            // true, else c.
            canvas.drawText(String.valueOf(calendar.a()), cx, top + r, calendar.j() ? l :
                    calendar.k() ? j : c);
            canvas.drawText(calendar.b(), cx, r + y + p / 7, g);
        } else {
            // Same choice as the scheme branch, but with b in place of j, and the second line uses
            // d.
            canvas.drawText(String.valueOf(calendar.a()), cx, top + r, calendar.j() ? l :
                    calendar.k() ? b : c);
            canvas.drawText(calendar.b(), cx, r + y + p / 7, d);
        }
    }

    /**
     * 根据格子大小计算圆半径
     */
    @Override
    protected void i() {
        // Integer division happens before doubling, so min 90 gives 90 / 4 = 22, then 44: an even
        // value about half the smaller side.
        circleRadius = Math.min(q, p) / 4 * 2;
    }

}
