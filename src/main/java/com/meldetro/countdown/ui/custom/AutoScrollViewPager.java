/*
 * Wraps one ViewPager in a RelativeLayout and moves it forward one page every five seconds.
 * setPagerAdapter builds the view tree and starts a java.util.Timer. It also registers a data
 * listener on the adapter; when data arrives, that listener attaches the adapter and jumps to a
 * starting page. Each timer tick runs on the timer's own thread and posts scrollRunnable to a
 * Handler, so the page change runs on the handler's thread. Dragging stops the timer, lifting or
 * cancelling restarts it, and leaving or rejoining the window stops or starts it.
 */
package com.meldetro.countdown.ui.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.meldetro.countdown.base.BaseHeadPagerAdapter;

import java.util.Timer;
import java.util.TimerTask;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

/**
 * 自动轮播的ViewPager
 */
public final class AutoScrollViewPager extends RelativeLayout {
    /**
     * Replaced in the constructor by styled attribute index 0; when false, no touch listener is
     * installed and neither setPagerAdapter nor onAttachedToWindow starts the timer.
     */
    private boolean autoScroll = true;
    /**
     * Working value for scrollRunnable only; it is re-read from the ViewPager on every tick, so a
     * page the user swiped to is where the next step starts.
     */
    private int currentPage;
    private int pageCount;
    /**
     * Null whenever no timer runs; stopTimer cancels and clears it because a cancelled Timer
     * cannot schedule again.
     */
    private Timer timer;

    /**
     * Created without a Looper argument, so it posts to the Looper of the thread that constructs
     * this view.
     */
    private final ScrollHandler handler = new ScrollHandler();

    /**
     * Creates the ViewPager on the first getViewPager() call and hands back that same instance
     * afterwards.
     */
    private final Lazy<ViewPager> viewPagerLazy;

    /**
     * Steps one page with wrap-around, e.g. with getCount() 3, item 0 goes to 1 and item 2 goes
     * back to 0; it returns early until onDataUpdated has attached the adapter.
     */
    private final Runnable scrollRunnable = new Runnable() {
        public final void run() {
            AutoScrollViewPager.this.currentPage = AutoScrollViewPager.this.getViewPager().getCurrentItem();
            if (AutoScrollViewPager.this.getViewPager().getAdapter() == null) {
                return;
            }
            int current = AutoScrollViewPager.this.currentPage;
            PagerAdapter adapter = AutoScrollViewPager.this.getViewPager().getAdapter();
            if (adapter != null) {
                if (current == adapter.getCount() - 1) {
                    AutoScrollViewPager.this.currentPage = 0;
                } else {
                    AutoScrollViewPager.this.currentPage++;
                }
                AutoScrollViewPager.this.getViewPager().setCurrentItem(AutoScrollViewPager.this.currentPage);
                return;
            }
            throw new NullPointerException();
        }
    };

    public AutoScrollViewPager(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public AutoScrollViewPager(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.viewPagerLazy = LazyKt.lazy(new ViewPagerCreator());
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, com.meldetro.countdown.R.styleable.AutoScrollViewPager);
        obtainStyledAttributes.getBoolean(3, false);
        obtainStyledAttributes.getBoolean(4, false);
        obtainStyledAttributes.getBoolean(5, false);
        obtainStyledAttributes.getBoolean(2, false);
        obtainStyledAttributes.getBoolean(1, false);
        obtainStyledAttributes.getDimension(10, 6.0f);
        obtainStyledAttributes.getDimension(12, 6.0f);
        obtainStyledAttributes.getDimension(7, 0.0f);
        obtainStyledAttributes.getDimension(8, 0.0f);
        obtainStyledAttributes.getDimension(9, 0.0f);
        obtainStyledAttributes.getDimension(6, 0.0f);
        // Index 0 defaults to true, so auto scroll is on unless the layout turns it off.
        this.autoScroll = obtainStyledAttributes.getBoolean(0, true);
        // Recycled after the last read; the TypedArray must not be touched past this point.
        obtainStyledAttributes.recycle();
    }

    private final void pauseScrolling() {
        stopTimer();
    }

    private final void resumeScrolling() {
        restartTimer();
    }

    private final void setupViewPager(BaseHeadPagerAdapter baseHeadPagerAdapter) {
        // Clears any earlier pager so repeated calls leave exactly one child; onAttachedToWindow
        // relies on that child existing only after this ran.
        removeAllViews();
        addView(getViewPager());
        baseHeadPagerAdapter.setOnDataUpdateListener(new BaseHeadPagerAdapter.PageSelectListener() {
            @Override
            public void onDataUpdated(final int count) {
                AutoScrollViewPager.this.pageCount = count;
                // The adapter is attached only once it reports its data. Until then the ViewPager has
                // none, and scrollRunnable returns early.
                AutoScrollViewPager.this.getViewPager().setAdapter(baseHeadPagerAdapter);
                // Jumps without animation to item count * 10, e.g. count 4 starts at item 40, and
                // scrollRunnable counts on from there.
                AutoScrollViewPager.this.getViewPager().setCurrentItem(count * 10, false);
            }
        });
        getViewPager().addOnPageChangeListener(new EmptyPageChangeListener());
        if (this.autoScroll) {
            getViewPager().setOnTouchListener(new View.OnTouchListener() {
                public final boolean onTouch(View view, MotionEvent motionEvent) {
                    int action = motionEvent.getAction();
                    // A move pauses; an up or a cancel (when a parent takes the gesture) resumes.
                    // Returning false leaves the ViewPager's own swipe handling intact.
                    if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
                        if (action == MotionEvent.ACTION_MOVE) {
                            AutoScrollViewPager.this.pauseScrolling();
                        }
                    } else {
                        AutoScrollViewPager.this.resumeScrolling();
                    }
                    return false;
                }
            });
        }
    }

    /**
     * startTimer cancels the old timer first, so a restart makes the five-second wait begin again
     * from now.
     */
    private final void restartTimer() {
        startTimer();
    }

    private final void startTimer() {
        // Stopping first keeps at most one timer alive, so repeated calls never double the scroll
        // rate.
        stopTimer();
        if (this.timer == null) {
            this.timer = new Timer();
        }
        // First tick after 5000 ms, then every 5000 ms with fixed delay between ticks.
        this.timer.schedule(new ScrollTask(), 5000, 5000);
    }

    private final void stopTimer() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
    }

    /**
     * The timer stops while the view is off the window and starts again when it comes back.
     */
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A child exists only after setPagerAdapter, so attaching before an adapter is set starts
        // nothing.
        if (this.autoScroll && getChildCount() > 0) {
            startTimer();
        }
    }

    protected void onDetachedFromWindow() {
        // Stops ticks before detaching so no further page change is posted for a view off the
        // window.
        stopTimer();
        super.onDetachedFromWindow();
    }

    public final ViewPager getViewPager() {
        return this.viewPagerLazy.getValue();
    }

    public final void setPagerAdapter(BaseHeadPagerAdapter baseHeadPagerAdapter) {
        setupViewPager(baseHeadPagerAdapter);
        // Starts the timer right after setup; with no data yet, ticks do nothing until
        // onDataUpdated attaches the adapter.
        if (this.autoScroll) {
            startTimer();
        }
    }

    private final class ScrollTask extends TimerTask {
        ScrollTask() {
        }

        public void run() {
            // Runs on the Timer's background thread, so it only posts scrollRunnable and leaves
            // the ViewPager change to the handler's thread.
            handler.post(scrollRunnable);
        }
    }

    private static final class ScrollHandler extends Handler {
        private ScrollHandler() {
        }

        /**
         * Only the handler's post queue is used; messages are passed straight to Handler's default
         * handling.
         */
        public void handleMessage(Message message) {
            super.handleMessage(message);
        }
    }

    final class ViewPagerCreator implements Function0<ViewPager> {
        ViewPagerCreator() {
        }

        @Override
        public final ViewPager invoke() {
            // Uses this layout's context and runs once, when the lazy holder is first read.
            return new ViewPager(getContext());
        }
    }
}
