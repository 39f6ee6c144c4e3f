package com.andrognito.patternlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.andrognito.patternlockview.listener.PatternLockViewListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for PatternLockView (com.andrognito.patternlockview), which no registry the build
 * uses serves. A small replacement: a 3 by 3 grid of dots; a drag across it joins the dots it
 * touches, in order, and the listeners are told when drawing starts, progresses and ends, and when
 * the pattern is cleared. Member names are the ones the app's password screens write.
 */
public class PatternLockView extends View {
    private static final int SIZE = 3;
    /** View mode that shows the drawn pattern as wrong. */
    private static final int MODE_WRONG = 2;

    private final Dot[][] dots = new Dot[SIZE][SIZE];
    private final List<Dot> pattern = new ArrayList<>();
    private final List<PatternLockViewListener> listeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int viewMode;

    /**
     * attrs reach only View here. The library view also reads settings such as its dot count and
     * colours from them; this grid is always 3 by 3.
     */
    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int row = 0; row < SIZE; row++) {
            for (int column = 0; column < SIZE; column++) {
                dots[row][column] = new Dot(row, column);
            }
        }
        paint.setStrokeWidth(8 * getResources().getDisplayMetrics().density);
    }

    /**
     * Adds a listener.
     */
    public void h(PatternLockViewListener listener) {
        listeners.add(listener);
    }

    /**
     * Clears the pattern, back to the normal view mode, and tells the listeners.
     */
    public void l() {
        pattern.clear();
        viewMode = 0;
        invalidate();
        for (PatternLockViewListener listener : listeners) {
            listener.c();
        }
    }

    /**
     * 2 shows the drawn pattern as wrong; other modes as drawn.
     */
    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pattern.clear();
                viewMode = 0;
                for (PatternLockViewListener listener : listeners) {
                    listener.d();
                }
                // The dot under the finger is joined as on a move.
            case MotionEvent.ACTION_MOVE:
                Dot dot = dotAt(event.getX(), event.getY());
                if (dot != null && !pattern.contains(dot)) {
                    pattern.add(dot);
                    for (PatternLockViewListener listener : listeners) {
                        listener.b(new ArrayList<>(pattern));
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!pattern.isEmpty()) {
                    for (PatternLockViewListener listener : listeners) {
                        listener.a(new ArrayList<>(pattern));
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * The dot whose circle (a third of its cell wide) holds the point, or null.
     */
    private Dot dotAt(float x, float y) {
        float cellWidth = getWidth() / (float) SIZE;
        float cellHeight = getHeight() / (float) SIZE;
        int column = (int) (x / cellWidth);
        int row = (int) (y / cellHeight);
        if (row < 0 || row >= SIZE || column < 0 || column >= SIZE) {
            return null;
        }
        float dx = x - (column + 0.5f) * cellWidth;
        float dy = y - (row + 0.5f) * cellHeight;
        float radius = Math.min(cellWidth, cellHeight) / 3;
        return dx * dx + dy * dy <= radius * radius ? dots[row][column] : null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / (float) SIZE;
        float cellHeight = getHeight() / (float) SIZE;
        float radius = Math.min(cellWidth, cellHeight) / 8;
        int drawnColor = viewMode == MODE_WRONG ? Color.RED : Color.rgb(0x33, 0x99, 0xFF);
        paint.setColor(drawnColor);
        for (int i = 1; i < pattern.size(); i++) {
            Dot from = pattern.get(i - 1);
            Dot to = pattern.get(i);
            canvas.drawLine((from.column + 0.5f) * cellWidth, (from.row + 0.5f) * cellHeight,
                    (to.column + 0.5f) * cellWidth, (to.row + 0.5f) * cellHeight, paint);
        }
        for (Dot[] rowDots : dots) {
            for (Dot dot : rowDots) {
                paint.setColor(pattern.contains(dot) ? drawnColor : Color.GRAY);
                canvas.drawCircle((dot.column + 0.5f) * cellWidth, (dot.row + 0.5f) * cellHeight, radius, paint);
            }
        }
    }

    /**
     * One dot of the grid. Each position has a single Dot, and toString names its row and column.
     */
    public static final class Dot {
        private final int row;
        private final int column;

        private Dot(int row, int column) {
            this.row = row;
            this.column = column;
        }

        @Override
        public String toString() {
            return "Dot(" + row + ", " + column + ")";
        }
    }
}
