/*
 * Robolectric UI tests for creating, editing and deleting a countdown date through MainActivity
 * and DateCreateActivity, checked against LitePal, calendar events, the main list and a
 * home-screen widget. setUp prepares the same environment as RemindTest and also stores
 * AUTO_REMIND_LAST_VERSION. The class runs with the WidgetTest.ProviderUpdates shadow, so a
 * provider-wide widget update reaches the widget created here. Each started intent is taken from
 * the starter's shadow and rebuilt into an activity, so one intent can open several fresh screens
 * in turn. clickRow is shared with WidgetTest.
 */
package com.meldetro.countdown.ui.activity;

import static com.meldetro.countdown.reminder.RemindTest.app;
import static com.meldetro.countdown.reminder.RemindTest.date;
import static com.meldetro.countdown.reminder.RemindTest.events;
import static com.meldetro.countdown.reminder.RemindTest.idle;
import static com.meldetro.countdown.reminder.RemindTest.nine;
import static com.meldetro.countdown.reminder.RemindTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.haibin.calendarview.CalendarView;
import com.meldetro.countdown.data.CountdownRepository;
import com.meldetro.countdown.db.bean.DateBean;
import com.meldetro.countdown.ui.custom.CardWidgetProviderAuto;
import com.meldetro.countdown.util.DateUtil;
import com.meldetro.countdown.util.WidgetTest;
import com.sgzjl.asd.R;

import host.calendar.CalendarProviderStandIn;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.ProviderUpdates.class)
public class DateCreateTest {
    @Before
    public void setUp() {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        Robolectric.setupContentProvider(CalendarProviderStandIn.class, "com.android.calendar");
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        // WidgetTest stores the same value to keep the delayed auto-remind dialog from starting.
        app().getSharedPreferences(app().getPackageName() + "DATE_PREFERENCES", 0).edit().putString("AUTO_REMIND_LAST_VERSION", "5.0.0").commit();
        for (DateBean d : LitePal.findAll(DateBean.class)) CountdownRepository.instance.deleteDate(d.getId());
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    /**
     * A RecyclerView has no child rows until laid out, so the list is first measured and laid out
     * at 1080 by 1920. Then the first row whose rowId view holds a textId TextView with exactly
     * this text is clicked. Rows outside that area are never created, and when nothing matches the
     * test fails with the text as its message.
     */
    public static void clickRow(RecyclerView list, int rowId, int textId, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i).findViewById(rowId);
            // Children without a rowId view are skipped; contentEquals compares the CharSequence
            // as it is shown.
            if (row != null && text.contentEquals(((TextView) row.findViewById(textId)).getText())) {
                row.performClick();
                return;
            }
        }
        fail(text);
    }

    /**
     * Joins the TextViews' texts with single spaces. An empty field still gets the space before
     * the next one, so "Trip", an empty description and a date give "Trip  <date>" with two
     * spaces.
     */
    private static String text(View screen, int... ids) {
        StringBuilder out = new StringBuilder();
        for (int id : ids) out.append(out.length() > 0 ? " " : "").append(((TextView) screen.findViewById(id)).getText());
        return out.toString();
    }

    /**
     * Clicks a row of the latest dialog's list, passing the position as the item id too.
     */
    private static void pick(int position) {
        ((ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listview)).performItemClick(null, position, position);
    }

    // Untouched form closes on back; empty title refused; date, lunar, category, repeat and remind time chosen; save stores, reminds and refreshes list and widget.
    @Test
    public void createDate() {
        // The widget exists before saving, so the refresh that follows the save can be checked.
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app()));
        int widget = widgets.createWidget(CardWidgetProviderAuto.class, R.layout.widget_card_layout);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.layout_tab_add).performClick();
        // The add tab starts DateCreateActivity. Its intent is reused for the untouched screen and
        // for the one that is filled in.
        Intent create = shadowOf(main).getNextStartedActivity();
        DateCreateActivity untouched = Robolectric.buildActivity(DateCreateActivity.class, create).setup().get();
        // Back on an unchanged form finishes without a dialog.
        untouched.onBackPressed();
        assertTrue(untouched.isFinishing());
        DateCreateActivity a = Robolectric.buildActivity(DateCreateActivity.class, create).setup().get();
        View screen = a.getWindow().getDecorView();
        // tv_title2 saves; with an empty title it only shows a toast and stores nothing.
        a.findViewById(R.id.tv_title2).performClick();
        assertEquals(a.getString(R.string.please_fill_in_the_title), ShadowToast.getTextOfLatestToast());
        ((TextView) a.findViewById(R.id.et_title)).setText("Exam");
        ((TextView) a.findViewById(R.id.et_desc)).setText("Room 5");
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 3);
        // Midnight of the picked day, the form in which the date is shown and stored.
        long midnight = DateUtil.INSTANCE.getMidnight(day.getTimeInMillis());
        a.findViewById(R.id.layout_choose_date).performClick();
        ((CalendarView) ShadowDialog.getLatestDialog().findViewById(R.id.calendarView)).i(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
        assertEquals(DateUtil.INSTANCE.formatDate(midnight) + " " + DateUtil.INSTANCE.formatLunar(midnight), text(screen, R.id.tv_choose_time, R.id.tv_choose_time_lunar));
        // Turning lunar on is stored as isLunar true below.
        a.findViewById(R.id.sw_lunar).performClick();
        a.findViewById(R.id.layout_choose_category).performClick();
        Intent choose = shadowOf(a).getNextStartedActivity();
        // The category screen is built from the started intent, and its result is handed back with
        // receiveResult, as happens when it closes.
        CategoryEditActivity categories = Robolectric.buildActivity(CategoryEditActivity.class, choose).setup().get();
        clickRow(categories.findViewById(R.id.recyclerview), R.id.layout_category, R.id.tv_category_name, "Work");
        shadowOf(a).receiveResult(choose, shadowOf(categories).getResultCode(), shadowOf(categories).getResultIntent());
        a.findViewById(R.id.layout_choose_repeat).performClick();
        // Position 1 shows as repeat_every_week and is stored as repeat 1; position 5 of the
        // remind list shows hour_befor_1 and is stored as 60 minutes.
        pick(1);
        a.findViewById(R.id.layout_remind_detail).performClick();
        pick(5);
        assertEquals("Work " + a.getString(R.string.repeat_every_week) + " " + a.getString(R.string.hour_befor_1), text(screen, R.id.tv_category_name, R.id.tv_repeat_name, R.id.tv_remind_time));
        a.findViewById(R.id.tv_title2).performClick();
        idle();
        DateBean d = LitePal.findAll(DateBean.class).get(0);
        // The row showed "Work", but the stored category is the value asserted here; repeat 1,
        // lunar true and 60 come from the choices above.
        assertEquals("Exam Room 5 " + midnight + " 工作 1 true 60", d.getTitle() + " " + d.getDesc() + " " + d.getTimeMill() + " "
                + d.getCategory() + " " + d.getRepeat() + " " + d.isLunar() + " " + d.getAutoRemindTime());
        assertEquals(a.getString(R.string.create_successful), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        // One weekly event at 09:00 GMT+8 of the chosen day, with a 60 minute reminder, ending at
        // the year's end.
        assertEquals(Collections.singletonList(nine(midnight) + " " + until("WEEKLY") + " 60"), events());
        // Saving refreshes the main list to one item and the widget to the title with 3 days left.
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        assertEquals("Exam 3", text(widgets.getViewFor(widget), R.id.tv_title, R.id.tv_day));
    }

    // A list row opens the filled form; back closes it untouched and asks after changes; save updates, category kept; delete after confirm.
    @Test
    public void editAndDeleteFromListRow() {
        // Repeat 3 is expected to show as repeat_every_year and the stored category as "Birthday";
        // the null description shows as an empty field.
        DateBean d = date(WidgetTest.inDays(5), 3, true, 60);
        d.setTitle("Trip");
        d.setDesc(null);
        d.setCategory("生日");
        d.setTop(false);
        d.save();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickRow(main.findViewById(R.id.recyclerview), R.id.layout_date, R.id.tv_title, "Trip");
        Intent edit = shadowOf(main).getNextStartedActivity();
        DateCreateActivity untouched = Robolectric.buildActivity(DateCreateActivity.class, edit).setup().get();
        untouched.onBackPressed();
        assertTrue(untouched.isFinishing());
        DateCreateActivity a = Robolectric.buildActivity(DateCreateActivity.class, edit).setup().get();
        assertEquals("Trip  " + DateUtil.INSTANCE.formatDate(d.getTimeMill()) + " Birthday " + a.getString(R.string.repeat_every_year) + " " + a.getString(R.string.hour_befor_1),
                text(a.getWindow().getDecorView(), R.id.et_title, R.id.et_desc, R.id.tv_choose_time, R.id.tv_category_name, R.id.tv_repeat_name, R.id.tv_remind_time));
        ((TextView) a.findViewById(R.id.et_title)).setText("Trip to Rome");
        // After a change, back asks with edit_save_tips instead of finishing.
        a.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.edit_save_tips), shadowOf(ask).getMessage().toString());
        // The positive button keeps the form open, so editing continues.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(a.isFinishing());
        a.findViewById(R.id.tv_title2).performClick();
        idle();
        // Editing the title leaves the stored category as it was.
        DateBean saved = CountdownRepository.instance.getDateById(d.getId()).get(0);
        assertEquals("Trip to Rome 生日", saved.getTitle() + " " + saved.getCategory());
        assertEquals(a.getString(R.string.save_successful), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        // A third screen from the same intent; here the delete dialog's negative button confirms
        // deletion.
        DateCreateActivity again = Robolectric.buildActivity(DateCreateActivity.class, edit).setup().get();
        again.findViewById(R.id.btn_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(CountdownRepository.instance.getDateById(d.getId()).isEmpty());
        assertEquals(again.getString(R.string.delete_successful), ShadowToast.getTextOfLatestToast());
        assertTrue(again.isFinishing());
    }
}
