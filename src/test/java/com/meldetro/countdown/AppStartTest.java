/*
 * Robolectric tests of what the application start and SplashActivity do. One test checks the data
 * the start writes: default categories in order, the sample dates, the backup time, the started
 * widget service and the stored reminder year, and that seeding again adds nothing. The other
 * walks through the splash: refusing the privacy dialog, its two links, agreeing, the permission
 * request, the move to MainActivity, no dialog once agreement is stored, and the password check
 * once protection is enabled.
 */
package com.meldetro.countdown;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.meldetro.countdown.data.CountdownRepository;
import com.meldetro.countdown.db.bean.Category;
import com.meldetro.countdown.db.bean.DateBean;
import com.meldetro.countdown.service.DateAutoSortWidgetService;
import com.meldetro.countdown.ui.activity.*;
import com.sgzjl.asd.R;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * The test application; its start has already run before each test, which is what
     * firstLaunchSeedsDataOnce inspects.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Maps Category rows to their names and every other row to a DateBean title, so a row of any
     * other type throws ClassCastException.
     */
    private List<String> names(List<?> rows) {
        List<String> out = new ArrayList<>();
        for (Object o : rows) out.add(o instanceof Category ? ((Category) o).getName() : ((DateBean) o).getTitle());
        return out;
    }

    // The start saves the default categories under their own names and the sample dates once, records backup time, year, service.
    @Test
    public void firstLaunchSeedsDataOnce() {
        List<String> cats = names(CountdownRepository.instance.getCategories());
        // Comparing lists checks the order of the categories as well as their names.
        assertEquals(Arrays.asList(CountdownRepository.instance.getDefaultCategoryNames()), cats);
        List<String> dates = names(LitePal.findAll(DateBean.class));
        // A set is used because the order of the stored dates is not asserted.
        assertEquals(new HashSet<>(Arrays.asList("春节", "我的生日", "在一起", "发工资")), new HashSet<>(dates));
        // A second seeding must add nothing: the category list and the date count stay the same.
        CountdownRepository.instance.initDefaultCategories(app);
        assertEquals(cats, names(CountdownRepository.instance.getCategories()));
        assertEquals(dates.size(), LitePal.findAll(DateBean.class).size());
        // The backup time must lie within ten minutes (600000 ms) of now, showing that this start
        // stamped it.
        assertTrue(Math.abs(System.currentTimeMillis() - CountdownRepository.instance.getAppConfig().getAutoBackupsTimeMill()) < 600_000);
        assertEquals(DateAutoSortWidgetService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        // Polls up to 200 times with a 20 ms sleep, about 4 s at most, draining the main looper
        // each pass, because the year may be stored only after the start returns.
        for (int i = 0; i < 200 && !year.equals(prefs().getString("AUTO_REMIND_YEAR", "")); i++) idle(20);
        assertEquals(year, prefs().getString("AUTO_REMIND_YEAR", ""));
    }

    // Privacy dialog (links, cancel, agree stored), permission request, ad step, MainActivity; then password check.
    @Test
    public void splashPrivacyPermissionsAdThenMain() {
        SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Cancelling the privacy dialog finishes the splash without storing agreement.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        assertTrue(first.isFinishing());
        assertFalse(app.getSharedPreferences("bible", 0).getBoolean("agreeProvacy", false));

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog.findViewById(R.id.tv_provacy);
        // The privacy text must carry exactly two clickable spans; each must start an activity
        // whose url ends with its own page name.
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        ShadowActivity shadow = shadowOf(splash);
        links[0].onClick(text);
        assertTrue(shadow.getNextStartedActivity().getStringExtra("url").endsWith("app_yinsi.html"));
        links[1].onClick(text);
        Intent agreement = shadow.getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), agreement.getComponent().getClassName());
        assertTrue(agreement.getStringExtra("url").endsWith("app_xieyi.html"));

        dialog.findViewById(R.id.tv_agree).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(app.getSharedPreferences("bible", 0).getBoolean("agreeProvacy", false));
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(android.Manifest.permission.READ_CALENDAR));
        // Robolectric records the permission request as a started activity with
        // ACTION_REQUEST_PERMISSIONS, and that entry must be consumed before the MainActivity
        // start can be read.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadow.getNextStartedActivity().getAction());
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Grants are made both in the shadow application and in the result array, so later
        // permission checks agree with the callback.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        // Runs queued main-looper work so the start that follows the grant is recorded.
        idle(0);
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Once agreement is stored no new dialog appears, so the latest dialog is still the
        // earlier one.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        idle(0);
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        // Saving a password alone does not lock the app; only enabling protection sends the splash
        // to PasswordCheckActivity.
        CountdownRepository.instance.savePasswordProtect("abcd", "0124");
        SplashActivity unlocked = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(0);
        assertEquals(MainActivity.class.getName(), shadowOf(unlocked).getNextStartedActivity().getComponent().getClassName());
        CountdownRepository.instance.setPasswordProtectEnable(true);
        SplashActivity locked = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(0);
        assertEquals(PasswordCheckActivity.class.getName(), shadowOf(locked).getNextStartedActivity().getComponent().getClassName());
        // Nothing else is started after the password check, so MainActivity is not opened
        // directly.
        assertNull(shadowOf(locked).getNextStartedActivity());
        assertTrue(locked.isFinishing());
    }

    /**
     * The preferences file named after the package plus DATE_PREFERENCES, where the reminder year
     * is read.
     */
    private android.content.SharedPreferences prefs() {
        return app.getSharedPreferences(app.getPackageName() + "DATE_PREFERENCES", 0);
    }

    /**
     * Drains the main looper once, then sleeps sleepMs when it is positive; an interrupt is
     * rethrown as a RuntimeException.
     */
    static void idle(long sleepMs) {
        shadowOf(Looper.getMainLooper()).idle();
        if (sleepMs > 0) try { Thread.sleep(sleepMs); } catch (InterruptedException e) { throw new RuntimeException(e); }
    }
}
