/*
 * Week row cell painter built on the calendar library's WeekView. It draws circles with paints h
 * and i from d and e. It writes two text lines per cell from f, choosing paints by selection and
 * scheme state. Since a week is one row, only x varies and vertical positions come from p alone.
 * h() sets the circle radius.
 */
package com.meldetro.countdown.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.haibin.calendarview.WeekView;
import com.haibin.calendarview.Calendar;

public class ColorfulWeekView extends WeekView {

    private int circleRadius;

    public ColorfulWeekView(Context context) {
        super(context);
    }

    @Override
    protected void d(Canvas canvas, Calendar calendar, int x) {
        // Vertical center is always p/2, e.g. x 0, q 100, p 80 gives (50, 40).
        canvas.drawCircle(x + q / 2, p / 2, circleRadius, h);
    }

    @Override
    protected boolean e(Canvas canvas, Calendar calendar, int x, boolean hasScheme) {
        // Same circle as d, painted with i, and it always returns true.
        canvas.drawCircle(x + q / 2, p / 2, circleRadius, i);
        return true;
    }

    @Override
    protected void f(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected) {
        int cx = x + q / 2;
        // Baselines are r - p/8 and r + p/10, e.g. p 80 gives r - 10 and r + 8.
        int top = -p / 8;
        if (isSelected) {
            canvas.drawText(String.valueOf(calendar.a()), cx, top + r, k);
            canvas.drawText(calendar.b(), cx, p / 10 + r, e);
        } else if (hasScheme) {
            Paint dayPaint;
            // Paint l when calendar.j() is true, otherwise j for this branch.
            if (calendar.j()) {
                dayPaint = l;
            } else {
                calendar.k();
                dayPaint = j;
            }
            canvas.drawText(String.valueOf(calendar.a()), cx, top + r, dayPaint);
            canvas.drawText(calendar.b(), cx, p / 10 + r, g);
        } else {
            Paint dayPaint;
            // Paint l when calendar.j() is true, otherwise b; the second line uses d.
            if (calendar.j()) {
                dayPaint = l;
            } else {
                calendar.k();
                dayPaint = b;
            }
            canvas.drawText(String.valueOf(calendar.a()), cx, top + r, dayPaint);
            canvas.drawText(calendar.b(), cx, p / 10 + r, d);
        }
    }

    /**
     * 根据格子大小计算圆半径
     */
    @Override
    protected void h() {
        // Integer division first: min 90 gives 90 / 5 = 18, then 36, a smaller circle than the
        // month view's.
        circleRadius = Math.min(q, p) / 5 * 2;
    }

}
