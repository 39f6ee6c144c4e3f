/*
 * Exercises the three main tabs of MainActivity under Robolectric: the countdown list, the time
 * axis and the day calculator. setUp runs RxJava io work inline and clears all dates, and tearDown
 * restores the default schedulers, so each test seeds its own dates through Screens and reads
 * rendered rows synchronously. main builds the activity and drains the main looper, tab finds the
 * view of a fragment by class, and timer reads the banner pager's private timer by reflection. tab
 * is shared with CategoryEditTest.
 */
package com.meldetro.countdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.haibin.calendarview.CalendarView;
import com.meldetro.countdown.adapter.HomeAdapter;
import com.meldetro.countdown.broadcast.ListRefreshNotifier;
import com.meldetro.countdown.constants.AppConstants;
import com.meldetro.countdown.data.CountdownRepository;
import com.meldetro.countdown.db.bean.DateBean;
import com.meldetro.countdown.settings.fragment.CalendarFragment;
import com.meldetro.countdown.settings.fragment.DateComparators;
import com.meldetro.countdown.settings.fragment.MineFragment;
import com.meldetro.countdown.ui.activity.CategoryEditActivity;
import com.meldetro.countdown.ui.activity.MainActivity;
import com.meldetro.countdown.ui.custom.AutoScrollViewPager;
import com.meldetro.countdown.util.LanguagePreference;
import com.sgzjl.asd.R;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CountdownTabsTest {
    @Before
    public void setUp() {
        // Repository loads run on the calling thread, so activity setup and refreshes finish
        // before any assertion.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        Screens.clearDates();
    }

    @After
    public void tearDown() {
        // Removes the global scheduler hook so it cannot affect test classes run after this one.
        RxJavaPlugins.reset();
    }

    private static MainActivity main() {
        // No delayed auto-remind dialog: its thread would outlive this test.
        LanguagePreference.preferences.edit().putString("AUTO_REMIND_LAST_VERSION", "5.0.0").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains posted work so the lists are filled before the caller reads them.
        Screens.idle();
        return main;
    }

    static View tab(MainActivity main, Class<? extends Fragment> type) {
        // Only fragments the manager already holds are searched, so another tab must be clicked
        // first; requireView throws if the fragment has no view yet.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f.requireView();
        // The failure message names the fragment class that was not found.
        throw new AssertionError(type);
    }

    /**
     * Null means the pager's auto scroll is stopped and non-null means it is running, as the
     * banner assertions use it.
     */
    private static Object timer(AutoScrollViewPager pager) {
        try {
            Field field = AutoScrollViewPager.class.getDeclaredField("timer");
            field.setAccessible(true);
            return field.get(pager);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    // Day counts in gap order, pinned banner, tips bar once, sort menu stored, category button, empty page.
    @Test
    public void countdownList() {
        // Turns on the tips bar so the test can check that it is added only once.
        AppConstants.isShowDefaultTips = true;
        Screens.date("Past", Screens.day(-5), "Work", 1);
        DateBean today = Screens.date("Today", Screens.day(0), "Work", 3);
        DateBean soon = Screens.date("Soon", Screens.day(3), "Work", 2);
        // Pinning happens after creation, so each date is saved again to store the flag.
        today.setTop(true);
        today.save();
        soon.setTop(true);
        soon.save();
        MainActivity main = main();
        View tab = tab(main, DateComparators.class);
        RecyclerView rv = tab.findViewById(R.id.recyclerview);
        // Row 0 is the banner header, so rows 1 to 3 are the dates: coming ones ascending (Today
        // at 0, Soon at 3), then passed ones (Past, shown as 5 with the passed label). Today shows
        // the today string in place of a number.
        assertEquals(Arrays.asList("Today|" + main.getString(R.string.today), "Soon|3", "Past|5|" + main.getString(R.string.passed)),
                Screens.rows(rv, R.id.tv_title, R.id.tv_day, R.id.tv_more).subList(1, 4));
        List<String> banner = new ArrayList<>();
        // The banner holds only the pinned dates, in list order.
        for (Object d : ((HomeAdapter) rv.getAdapter()).homeHeadVpAdapter.getItems()) banner.add(((DateBean) d).getTitle());
        assertEquals(Arrays.asList("Today", "Soon"), banner);
        // The banner's auto scroll pauses on a drag and resumes when a parent cancels it; it stops off the window and resumes on it.
        AutoScrollViewPager pager = rv.getChildAt(0).findViewById(R.id.viewpager);
        // A horizontal move counts as a drag and stops auto scroll.
        pager.getViewPager().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 30, 5, 0));
        assertNull(timer(pager));
        // A cancel from a parent restarts auto scroll.
        pager.getViewPager().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 30, 5, 0));
        assertNotNull(timer(pager));
        ViewGroup bannerParent = (ViewGroup) pager.getParent();
        // Detaching the pager from its window stops the timer, and attaching it again restarts it.
        bannerParent.removeView(pager);
        assertNull(timer(pager));
        bannerParent.addView(pager);
        assertNotNull(timer(pager));
        ViewGroup container = tab.findViewById(R.id.layout_container);
        assertNotNull(container.findViewById(R.id.layout_default_tips));
        // The child count is kept to show that re-sorting does not add a second tips bar.
        int children = container.getChildCount();

        tab.findViewById(R.id.iv_sort).performClick();
        // Popup item 2 chooses target-time order, which is stored in the repository and puts the
        // dates in date order: Past, Today, Soon.
        Screens.clickPopupItem(2);
        assertEquals(AppConstants.SortType.SORT_TARGET_TIME, CountdownRepository.instance.getMainSortOrder());
        assertEquals(Arrays.asList("Past", "Today", "Soon"), Screens.rows(rv, R.id.tv_title).subList(1, 4));
        assertEquals(children, container.getChildCount());

        tab.findViewById(R.id.btn_choose_category).performClick();
        // The category button starts the edit screen in home-choose mode rather than opening
        // anything inside this tab.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CategoryEditActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(CategoryEditActivity.Companion.getEXTRA_IS_HOME_CHOOSE(), false));

        Screens.clearDates();
        // The refresh notifier reloads the tab; with no dates the empty page replaces the list.
        ListRefreshNotifier.INSTANCE.refresh(main, true);
        Screens.idle();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.layout_empty_page).getVisibility());
        assertEquals(View.GONE, rv.getVisibility());
    }

    // Time-axis dates under ascending years, days-since number highlighted, future row without it, empty page.
    @Test
    public void timeAxis() {
        Screens.date("A", Screens.ymd(2021, 3, 5), "Work", 1);
        Screens.date("B", Screens.ymd(2019, 7, 1), "Work", 2);
        Screens.date("C", Screens.ymd(2021, 1, 2), "Work", 3);
        // A date kept off the time axis, which must not appear below.
        DateBean hidden = Screens.date("Hidden", Screens.ymd(2020, 5, 5), "Work", 4);
        hidden.setTimeAxis(false);
        hidden.save();
        // Falls in the year of today plus ten days, which may be this year or next, hence the
        // computed year in the expectation.
        Screens.date("Next", Screens.day(10), "Work", 5);
        MainActivity main = main();
        main.findViewById(R.id.tab_2).performClick();
        View tab = tab(main, CalendarFragment.class);
        RecyclerView rv = tab.findViewById(R.id.recyclerview);
        List<String> rows = new ArrayList<>();
        // The year suffix character is removed so headers compare as plain numbers.
        for (String row : Screens.rows(rv, R.id.tv_year, R.id.tv_title)) rows.add(row.replace("年", ""));
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(Screens.day(10));
        // Year headers ascend and are each followed by their dates in date order, so in 2021 C
        // (January 2) comes before A (March 5); Hidden is absent.
        assertEquals(Arrays.asList("2019", "B", "2021", "C", "A", String.valueOf(next.get(Calendar.YEAR)), "Next"), rows);

        long days = ChronoUnit.DAYS.between(LocalDate.of(2019, 7, 1), LocalDate.now());
        // Child 1 is B's row, the first date under the 2019 header.
        Spanned line = (Spanned) ((TextView) rv.getChildAt(1).findViewById(R.id.tv_days)).getText();
        assertEquals(String.format(main.getString(R.string.time_line_content), days), line.toString());
        // The first colour span covers exactly the day count inside the sentence.
        ForegroundColorSpan span = line.getSpans(0, line.length(), ForegroundColorSpan.class)[0];
        assertEquals(String.valueOf(days), line.subSequence(line.getSpanStart(span), line.getSpanEnd(span)).toString());
        // Child 6 is the future date, whose day-gap part is not shown.
        assertTrue(rv.getChildAt(6).findViewById(R.id.layout_day_gap).getVisibility() != View.VISIBLE);

        Screens.clearDates();
        ListRefreshNotifier.INSTANCE.refresh(main, true);
        Screens.idle();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.layout_empty_page).getVisibility());
    }

    // Absolute gap between two picked dates (leap February), dates N days around a third date, a lone "0" cleared.
    @Test
    public void dayCalculator() {
        MainActivity main = main();
        main.findViewById(R.id.tab_3).performClick();
        View tab = tab(main, MineFragment.class);
        // The start date is later than the end date, yet the gap is absolute: February 2024 has 29
        // days, so February 20 to March 1 is 9 + 1 = 10.
        pick(tab, R.id.layout_time_start, 2024, 3, 1);
        pick(tab, R.id.layout_time_end, 2024, 2, 20);
        assertEquals("10", text(tab, R.id.tv_gap_day));
        // Base date for the dates-around calculation.
        pick(tab, R.id.layout_time, 2024, 12, 25);
        EditText gap = tab.findViewById(R.id.et_gap_day);
        // A lone "0" is cleared from the field, and with no gap the after date equals the base
        // date.
        gap.setText("0");
        assertEquals("", gap.getText().toString());
        assertEquals("2024-12-25", text(tab, R.id.tv_day_after));
        // Ten days around December 25 gives December 15 before and January 4 after, across the
        // year boundary.
        gap.setText("10");
        assertEquals("2024-12-15", text(tab, R.id.tv_day_before));
        assertEquals("2025-01-04", text(tab, R.id.tv_day_after));
        assertEquals(String.format(main.getString(R.string.day_count_back), 10), text(tab, R.id.tv_after));
    }

    /**
     * Opens the date dialog of the given row, sets the date on its calendar view and dismisses it;
     * callers then read the tab's text.
     */
    private static void pick(View tab, int row, int y, int m, int d) {
        tab.findViewById(row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CalendarView) dialog.findViewById(R.id.calendarView)).i(y, m, d);
        dialog.dismiss();
    }

    private static String text(View tab, int id) {
        return ((TextView) tab.findViewById(id)).getText().toString();
    }
}
