/*
 * Tests the home-screen widgets: the two auto providers show the nearest upcoming date marked for
 * widgets, the two choose providers show the date picked in AppwidgetConfigActivity, and
 * DateAutoSortWidgetService refreshes them by its refresh time. The ProviderUpdates shadow
 * forwards provider-wide updates to each widget id, so getViewFor shows what was sent. Dates are
 * saved at local midnight a number of days from now, and date, inDays and shown are reused by
 * DateCreateTest.
 */
package com.meldetro.countdown.util;

import static com.meldetro.countdown.reminder.RemindTest.app;
import static com.meldetro.countdown.reminder.RemindTest.idle;
import static com.meldetro.countdown.ui.activity.DateCreateTest.clickRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.meldetro.countdown.data.CountdownRepository;
import com.meldetro.countdown.db.bean.DateBean;
import com.meldetro.countdown.service.DateAutoSortWidgetService;
import com.meldetro.countdown.ui.activity.AppwidgetConfigActivity;
import com.meldetro.countdown.ui.activity.MainActivity;
import com.meldetro.countdown.ui.activity.SplashActivity;
import com.meldetro.countdown.ui.custom.CardWidgetProviderAuto;
import com.meldetro.countdown.ui.custom.CardWidgetProviderAutoSmall;
import com.meldetro.countdown.ui.custom.CardWidgetProviderChoose;
import com.meldetro.countdown.ui.custom.CardWidgetProviderChooseSmall;
import com.sgzjl.asd.R;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.ProviderUpdates.class)
public class WidgetTest {
    /** The host's part: an update for a provider reaches each of its widgets. */
    @Implements(AppWidgetManager.class)
    public static class ProviderUpdates extends ShadowAppWidgetManager {
        /**
         * The ComponentName overload resends the views to the id-array overload with every id of
         * that provider.
         */
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    /**
     * Saves a date at midnight the given number of days from now, with "<title> notes" as its
     * description; widget sets whether auto widgets may show it. Returns the LitePal id.
     */
    static long date(String title, int days, boolean widget) {
        DateBean d = new DateBean();
        d.setTitle(title);
        d.setDesc(title + " notes");
        d.setTimeMill(DateUtil.INSTANCE.getMidnight(inDays(days)));
        d.setShowAppWidget(widget);
        d.save();
        return d.getId();
    }

    /**
     * Now plus the days on the local calendar, keeping the time of day.
     */
    public static long inDays(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTimeInMillis();
    }

    /**
     * "title days" as the widget shows them; a past date shows its day count without a sign, as
     * "Past 3".
     */
    static String shown(View widget) {
        return ((TextView) widget.findViewById(R.id.tv_title)).getText() + " " + ((TextView) widget.findViewById(R.id.tv_day)).getText();
    }

    // Auto widgets show the nearest shown date, a choose widget the date picked for it; tap opens the app; the service refreshes at day end.
    @Test
    public void widgets() throws InterruptedException {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        // This class has no setUp, so dates left by other tests are cleared here.
        for (DateBean d : LitePal.findAll(DateBean.class)) CountdownRepository.instance.deleteDate(d.getId());
        date("Trip", 5, true);
        long exam = date("Exam", 2, true);
        date("Past", -3, true);
        // Hidden is nearest but not marked for widgets and Past lies behind, so the auto widgets
        // show Exam at 2 days.
        date("Hidden", 1, false);
        // No delayed auto-remind dialog: its thread would outlive this test.
        LanguagePreference.preferences.edit().putString("AUTO_REMIND_LAST_VERSION", "5.0.0").commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app()));
        int auto = widgets.createWidget(CardWidgetProviderAuto.class, R.layout.widget_card_layout);
        int small = widgets.createWidget(CardWidgetProviderAutoSmall.class, R.layout.widget_card_layout_small);
        assertEquals("Exam 2", shown(widgets.getViewFor(auto)));
        assertEquals("Exam notes", ((TextView) widgets.getViewFor(auto).findViewById(R.id.tv_desc)).getText().toString());
        assertEquals("Exam 2", shown(widgets.getViewFor(small)));
        widgets.getViewFor(auto).performClick();
        // A tap on the widget starts SplashActivity.
        assertEquals(SplashActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        int chosen = widgets.createWidget(CardWidgetProviderChoose.class, R.layout.widget_card_layout);
        int chosenSmall = widgets.createWidget(CardWidgetProviderChooseSmall.class, R.layout.widget_card_layout_small);
        // Without EXTRA_APPWIDGET_ID the config screen cancels and finishes.
        AppwidgetConfigActivity noId = Robolectric.buildActivity(AppwidgetConfigActivity.class).setup().get();
        assertTrue(noId.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(noId).getResultCode());
        for (int id : new int[]{chosen, chosenSmall}) {
            Intent intent = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
            AppwidgetConfigActivity config = Robolectric.buildActivity(AppwidgetConfigActivity.class, intent).setup().get();
            // Lets the list load before clickRow looks for rows.
            idle();
            // A choose widget may show a past date, which auto widgets skip.
            clickRow(config.findViewById(R.id.recyclerview), R.id.layout_date, R.id.tv_title, id == chosen ? "Trip" : "Past");
            assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
            // The result carries the widget id back to the host, as the configure contract of
            // AppWidgetManager requires.
            assertEquals(id, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        }
        assertEquals("Trip 5", shown(widgets.getViewFor(chosen)));
        assertEquals("Past 3", shown(widgets.getViewFor(chosenSmall)));

        DateAutoSortWidgetService service = Robolectric.buildService(DateAutoSortWidgetService.class).get();
        // The refresh task is run by hand; afterwards the refresh time is the last millisecond of
        // today, one before tomorrow's midnight.
        DateAutoSortWidgetService.WidgetRefreshTask task = service.new WidgetRefreshTask();
        task.run();
        assertEquals(DateUtil.INSTANCE.getMidnight(inDays(1)) - 1, service.getRefreshTime());
        // With the refresh time still ahead, this run leaves the widget unchanged, so it still
        // shows the deleted Exam.
        CountdownRepository.instance.deleteDate(exam);
        task.run();
        assertEquals("Exam 2", shown(widgets.getViewFor(auto)));
        // A tick that missed the target second still refreshes.
        service.setRefreshTime(System.currentTimeMillis() - 2000);
        task.run();
        assertEquals(0, service.getRefreshTime());
        assertEquals("Trip 5", shown(widgets.getViewFor(auto)));

        // Started: its notification has a channel; destroyed: its timer stops.
        ServiceController<DateAutoSortWidgetService> started = Robolectric.buildService(DateAutoSortWidgetService.class).create();
        // Creating the service puts it in the foreground with a notification, whose channel must
        // exist.
        String channel = shadowOf(started.get()).getLastForegroundNotification().getChannelId();
        assertNotNull(channel);
        assertNotNull(app().getSystemService(NotificationManager.class).getNotificationChannel(channel));
        // Waits up to 2 seconds, in 20 ms steps, for the service's own timer to set a refresh
        // time.
        for (int i = 0; i < 100 && started.get().getRefreshTime() == 0; i++) Thread.sleep(20);
        started.destroy();
        Thread.sleep(100);
        started.get().setRefreshTime(0);
        Thread.sleep(1500);
        // A refresh time reset to 0 after destroy stays 0 for 1.5 seconds, so the timer no longer
        // sets it.
        assertEquals(0, started.get().getRefreshTime());
    }
}
