/*
 * ViewPager that the user cannot swipe, moved only by code. Every plain setCurrentItem call jumps
 * without animation.
 */
package com.meldetro.countdown.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public final class NoScollViewPager extends ViewPager {
    public NoScollViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // Never intercepts, so child views still get their touch events.
        return false;
    }

    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Consumes each event without calling super, so a drag never moves the page.
        return true;
    }

    public void setCurrentItem(int item) {
        // E.g. setCurrentItem(2) jumps straight to item 2 with no scroll animation.
        super.setCurrentItem(item, false);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        // The two-argument form passes the caller's animation choice through unchanged.
        super.setCurrentItem(item, smoothScroll);
    }
}
