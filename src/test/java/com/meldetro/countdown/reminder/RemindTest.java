/*
 * Robolectric tests of the auto-remind flow, checked against the calendar provider's stored events
 * and reminders. setUp makes RxJava io work and AsyncTask bodies run on the calling thread,
 * registers the calendar provider class under the com.android.calendar authority, grants calendar
 * permissions and deletes every stored date. The helpers build dates, compute the expected start
 * time and RRULE text, and read the calendar back as one string per event, so a test can compare
 * the whole calendar to a single list. The other test classes import app, idle, date, events, nine
 * and until from here.
 */
package com.meldetro.countdown.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;

import androidx.appcompat.widget.SwitchCompat;

import com.meldetro.countdown.data.CountdownRepository;
import com.meldetro.countdown.db.bean.DateBean;
import com.meldetro.countdown.ui.activity.RemindSettingActivity;
import com.sgzjl.asd.R;

import host.calendar.CalendarProviderStandIn;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RemindTest {
    public static final long DAY = 86400000L;

    @Before
    public void setUp() {
        // Trampoline runs io-scheduled work at once on the subscribing thread, so its result is
        // already there when the next step asserts.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        // AsyncTask bodies run inline on the thread that executes them, and only posted results
        // wait for the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.setupContentProvider(CalendarProviderStandIn.class, "com.android.calendar");
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        // Each test starts with no stored dates; each one is removed through the repository by its
        // id.
        for (DateBean d : LitePal.findAll(DateBean.class)) CountdownRepository.instance.deleteDate(d.getId());
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void idle() {
        // Runs every task queued on the paused main looper, including results posted by finished
        // background work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The title is "t" plus the time, so each saved date differs; repeat is the bean's int code,
     * and remind and minutes set the auto-remind flag and its lead time.
     */
    public static DateBean date(long time, int repeat, boolean remind, int minutes) {
        DateBean d = new DateBean();
        d.setTitle("t" + time);
        d.setTimeMill(time);
        d.setRepeat(repeat);
        d.setAutoRemind(remind);
        d.setAutoRemindTime(minutes);
        return d;
    }

    /**
     * Expected DTSTART: 09:00:00.000 of the same day in GMT+8. A time at 15:30 GMT+8 gives 09:00
     * that day (01:00 UTC). A time at 20:00 UTC is already the next day in GMT+8, so it gives
     * 09:00 of that next day.
     */
    public static long nine(long time) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 9);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * Expected RRULE: the given frequency until 00:00 UTC on 31 December of the current year in
     * the default zone, e.g. "FREQ=WEEKLY;UNTIL=Y1231T000000Z" for year Y.
     */
    public static String until(String freq) {
        return "FREQ=" + freq + ";UNTIL=" + Calendar.getInstance().get(Calendar.YEAR) + "1231T000000Z";
    }

    /**
     * Each event, in _ID order, becomes "DTSTART RRULE minutes". A missing RRULE prints as "null"
     * and an event with no reminder row as -1, so a one-time event with a 30 minute reminder reads
     * "<start> null 30".
     */
    public static List<String> events() {
        List<String> out = new ArrayList<>();
        ContentResolver resolver = app().getContentResolver();
        try (Cursor e = resolver.query(Events.CONTENT_URI, new String[]{Events._ID, Events.DTSTART, Events.RRULE}, null, null, Events._ID)) {
            while (e.moveToNext()) {
                // Reminder rows are matched by EVENT_ID, and only the first row's minutes are
                // reported.
                try (Cursor m = resolver.query(Reminders.CONTENT_URI, new String[]{Reminders.MINUTES}, Reminders.EVENT_ID + " = ?", new String[]{e.getString(0)}, null)) {
                    out.add(e.getLong(1) + " " + e.getString(2) + " " + (m.moveToFirst() ? m.getInt(0) : -1));
                }
            }
        }
        return out;
    }

    /**
     * Idles first so the pending dialog is shown, asserts that it is on screen, presses its
     * positive button, then idles so the confirmed work and its results finish.
     */
    private static void confirm() {
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    // Switch off clears the flag; on asks (again after off), adds one event per auto-remind date once; delete all; a new year re-adds.
    @Test
    public void remindSettings() {
        // Times relative to now: soon is two days ahead and weekly three days ahead.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 2);
        long soon = c.getTimeInMillis();
        c.add(Calendar.DAY_OF_MONTH, 1);
        long weekly = c.getTimeInMillis();
        // The weekly date is saved 18 days in the past (three days ahead minus three weeks). Its
        // expected event still starts at nine(weekly), so a weekly repeat must move forward to its
        // next occurrence from today.
        c.add(Calendar.WEEK_OF_YEAR, -3);
        date(soon, 0, true, 30).save();
        date(c.getTimeInMillis(), 1, true, 60).save();
        // With auto-remind off, this date must add no event, so the expected list has only two
        // entries.
        date(soon + DAY, 0, false, 0).save();
        // Entries follow event _ID, i.e. insertion order: the one-time date with 30 minutes, then
        // the weekly one with 60.
        List<String> expected = Arrays.asList(nine(soon) + " null 30", nine(weekly) + " " + until("WEEKLY") + " 60");
        ActivityController<RemindSettingActivity> controller = Robolectric.buildActivity(RemindSettingActivity.class).setup();
        RemindSettingActivity a = controller.get();
        SwitchCompat sw = a.findViewById(R.id.sw_auto_remind);
        // Switching off needs no confirmation: the flag is checked straight after the click.
        sw.performClick();
        assertFalse(CountdownRepository.instance.isAutoRemindEnabled());
        // Two passes show that switching on after off asks again, and that a second add leaves
        // exactly the two expected events rather than four.
        for (int pass = 0; pass < 2; pass++) {
            sw.performClick();
            confirm();
            assertEquals(expected, events());
            assertTrue(CountdownRepository.instance.isAutoRemindEnabled() && sw.isChecked());
            assertEquals(a.getString(R.string.remind_add_successful), ShadowToast.getTextOfLatestToast());
            // Only the first pass switches off again, so both passes start from off and the loop
            // ends with the switch on.
            if (pass == 0) sw.performClick();
        }
        // Delete-all, once confirmed, must leave no event at all.
        a.findViewById(R.id.layout_delete).performClick();
        confirm();
        assertEquals(0, events().size());
        assertEquals(a.getString(R.string.delete_all_remind_tips), ShadowToast.getTextOfLatestToast());
        // The file name is the package name plus "DATE_PREFERENCES"; after a changed year is
        // handled, AUTO_REMIND_YEAR is expected to hold the current year.
        SharedPreferences prefs = app().getSharedPreferences(app().getPackageName() + "DATE_PREFERENCES", 0);
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        // With the current year stored, checkYearChanged must add nothing.
        prefs.edit().putString("AUTO_REMIND_YEAR", year).commit();
        RemindRepository.INSTANCE.checkYearChanged();
        idle();
        assertEquals(0, events().size());
        // A stale year makes checkYearChanged add the events again and store the current year.
        prefs.edit().putString("AUTO_REMIND_YEAR", "1999").commit();
        RemindRepository.INSTANCE.checkYearChanged();
        idle();
        assertEquals(expected, events());
        assertEquals(year, prefs.getString("AUTO_REMIND_YEAR", ""));

        // The calendar gone once confirmed: the pass fails with a toast, the loading dialog closes, switch and flag stay off.
        sw.performClick();
        // Two clicks switch off, then on; the idle shows the confirm dialog.
        sw.performClick();
        idle();
        // Unregistering the authority while the dialog is open makes the confirmed pass fail.
        ShadowContentResolver.registerProviderInternal("com.android.calendar", null);
        confirm();
        assertEquals(a.getString(R.string.remind_add_failed), ShadowToast.getTextOfLatestToast());
        // The latest dialog here is the loading dialog shown while the pass runs, so it must have
        // closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(CountdownRepository.instance.isAutoRemindEnabled() || sw.isChecked());

        // Left before the pass reports back: nothing reaches the destroyed screen.
        Robolectric.setupContentProvider(CalendarProviderStandIn.class, "com.android.calendar");
        // After the failure the switch is off, so a single click asks again.
        sw.performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // runOneTask runs only the first queued task: the pass starts and the loading dialog
        // shows, but its result stays queued.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The queued result runs after destroy. The latest toast must still be the earlier failure
        // toast, so nothing new was shown.
        controller.destroy();
        idle();
        assertEquals(a.getString(R.string.remind_add_failed), ShadowToast.getTextOfLatestToast());
    }
}
