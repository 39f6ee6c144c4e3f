/*
 * Static helpers that hold no state of their own. Each call works on the main looper, the LitePal
 * database or the window list as they stand at that moment. Timestamps are built at noon, half a
 * day from either midnight, so a date stays on its calendar day.
 */
package com.meldetro.countdown;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meldetro.countdown.data.CountdownRepository;
import com.meldetro.countdown.db.bean.DateBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.litepal.LitePal;

/** Shared steps of the list tests: dates, the rows a list shows, popup menu clicks. */
final class Screens {
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Deletes each stored date by its id through CountdownRepository rather than removing rows
     * directly.
     */
    static void clearDates() {
        for (DateBean d : LitePal.findAll(DateBean.class)) CountdownRepository.instance.deleteDate(d.getId());
    }

    /**
     * Today at 12 o'clock, keeping the current minutes and seconds, moved by offset days: day(0)
     * is today and day(-1) is yesterday.
     */
    static long day(int offset) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 12);
        c.add(Calendar.DAY_OF_MONTH, offset);
        return c.getTimeInMillis();
    }

    /**
     * The month is 1-based here and turned into Calendar's 0-based month, so m = 1 is January; the
     * time is 12:00 exactly.
     */
    static long ymd(int y, int m, int d) {
        return new java.util.GregorianCalendar(y, m - 1, d, 12, 0).getTimeInMillis();
    }

    /**
     * Saves at once and returns the saved bean, not pinned to the top.
     */
    static DateBean date(String title, long time, String category, long created) {
        DateBean b = new DateBean();
        b.setTitle(title);
        b.setTimeMill(time);
        b.setCategory(category);
        b.setTop(false);
        b.setCreateTimeMill(created);
        b.save();
        return b;
    }

    /** Each row's visible texts of the given ids, joined with "|", after laying the list out tall. */
    static List<String> rows(RecyclerView rv, int... ids) {
        // An exact 1080 by 6000 pixel layout makes the RecyclerView create rows as children; rows
        // that would fall below 6000 pixels are not returned.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 6000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            for (int id : ids) {
                View v = rv.getChildAt(i).getId() == id ? rv.getChildAt(i) : rv.getChildAt(i).findViewById(id);
                // Views that are missing, hidden or not text add nothing. "|" goes only between
                // texts that were added, so a row with none yields an empty string.
                if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
                    row.append(row.length() > 0 ? "|" : "").append(((TextView) v).getText());
                }
            }
            rows.add(row.toString());
        }
        return rows;
    }

    /** Clicks item index of the popup menu shown last. */
    static void clickPopupItem(int index) {
        // The last window view is the one added most recently, and it is taken as the popup.
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        ListView list = find(windows.get(windows.size() - 1));
        // The click is dispatched by position alone, with a null view and id 0.
        list.performItemClick(null, index, 0);
        idle();
    }

    /**
     * Depth-first search that returns the first ListView found, or null when the tree has none.
     */
    private static ListView find(View v) {
        if (v instanceof ListView) return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView found = find(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
