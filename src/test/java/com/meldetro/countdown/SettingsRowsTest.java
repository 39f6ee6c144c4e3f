/*
 * Tests the settings tab's rows and the language screen in Robolectric. Most checks follow one
 * route: click a view, idle the main looper, take the intent the activity started and build its
 * target from it. The language choice is read back from the app's preferences and from
 * DCApplication's context. The rate and appreciate checks turn on Robolectric's intent resolution
 * to reach the paths taken when no app can handle the intent.
 */
package com.meldetro.countdown;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.provider.OpenableColumns;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.meldetro.countdown.ui.activity.*;
import com.meldetro.countdown.ui.custom.BuglyUpgradeDialog;
import com.meldetro.countdown.util.LanguagePreference;
import com.sgzjl.asd.R;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.upgrade.BetaGrayStrategy;
import com.tencent.bugly.proguard.B;
import com.tencent.bugly.proguard.x;
import com.tencent.bugly.proguard.y;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;

import java.io.File;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsRowsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private MainActivity settings() {
        // No delayed auto-remind dialog: its thread would outlive this test.
        LanguagePreference.preferences.edit().putString("AUTO_REMIND_LAST_VERSION", "5.0.0").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_4).performClick();
        return main;
    }

    /**
     * Idles before reading, so a start posted to the main looper is also seen; null means the
     * click started nothing.
     */
    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        AppStartTest.idle(0);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Fails when the intent targets another class, then builds and sets up that activity from the
     * intent.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    // The default follows the device; the chosen language is stored and reaches the app's own context, the app
    // restarts from the splash and its texts follow.
    @Test
    public void languageStoredRestartsAndUiFollows() {
        LanguageActivity language = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        assertEquals("Language", text(language, R.id.tv_title));
        // With no qualifiers Robolectric's locale is English, so English starts out ticked.
        assertEquals(View.VISIBLE, language.findViewById(R.id.iv_english).getVisibility());
        language.findViewById(R.id.layout_simplified).performClick();
        assertEquals(View.VISIBLE, language.findViewById(R.id.iv_simplified).getVisibility());
        assertEquals(View.GONE, language.findViewById(R.id.iv_english).getVisibility());
        // The second title view acts as the confirm button.
        Intent restart = click(language, R.id.tv_title2);
        assertEquals("ch", prefs().getString("LANGUAGE", null));
        // Exactly these two flags and no others, so the restart clears the task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        // The app's context already uses the new language before any activity restarts.
        assertEquals("农历", DCApplication.instance.getContext().getString(R.string.chinese_calendar));
        open(SplashActivity.class, restart);
        // After the restart the splash shows its privacy dialog in Chinese.
        assertEquals("同意", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_agree)).getText().toString());

        // Confirming the language already stored starts no restart and only closes the screen.
        LanguageActivity chinese = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        assertEquals("语言", text(chinese, R.id.tv_title));
        chinese.findViewById(R.id.layout_simplified).performClick();
        assertNull(click(chinese, R.id.tv_title2));
        assertTrue(chinese.isFinishing());

        LanguageActivity again = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        again.findViewById(R.id.layout_english).performClick();
        open(SplashActivity.class, click(again, R.id.tv_title2));
        assertEquals("en", prefs().getString("LANGUAGE", null));
        // The expected English text ends in a space, and the match is exact.
        assertEquals("Lunar ", DCApplication.instance.getContext().getString(R.string.chinese_calendar));
    }

    // A fresh install on a Chinese device starts in Chinese; at the next start a stored English reaches the app's context.
    @Test
    @Config(qualifiers = "zh-rCN")
    public void chineseDeviceStartsInChinese() {
        // Under the zh-rCN qualifier the title is Chinese with nothing stored.
        assertEquals("语言", text(Robolectric.buildActivity(LanguageActivity.class).setup().get(), R.id.tv_title));
        prefs().edit().putString("LANGUAGE", "en").commit();
        // Calling onCreate again acts as the next start, which reads the stored "en".
        DCApplication.instance.onCreate();
        assertEquals("Lunar ", DCApplication.instance.getContext().getString(R.string.chinese_calendar));
    }

    // Settings rows open About (version), FAQ, backup explanation, privacy and agreement pages.
    @Test
    public void infoRowsOpenTheirPages() {
        MainActivity main = settings();
        AboutUsActivity about = open(AboutUsActivity.class, click(main, R.id.layout_aboutus));
        assertEquals("V5.0.0", text(about, R.id.tv_version));
        assertEquals(about.getString(R.string.about_us), text(about, R.id.tv_title));
        assertEquals(main.getString(R.string.FAQ), text(open(FAQActivity.class, click(main, R.id.layout_faq)), R.id.tv_title));
        assertEquals(main.getString(R.string.backup_explain), text(open(BackupsExplainActivity.class, click(main, R.id.layout_backups_explain)), R.id.tv_title));
        // Each pair holds the page file the WebView must load and the title suffix after the app
        // name; row i opens page i.
        String[][] pages = {{"privacy.html", "隐私政策"}, {"agreement.html", "APP服务协议"}};
        int[] rows = {R.id.layout_privacy, R.id.layout_about_user};
        for (int i = 0; i < 2; i++) {
            WebViewActivity web = open(WebViewActivity.class, click(main, rows[i]));
            assertEquals(main.getString(R.string.app_name) + pages[i][1], text(web, R.id.tv_title));
            // Only the end of the loaded URL is checked, so its base path is not pinned.
            assertTrue(shadowOf((WebView) web.findViewById(R.id.mWebView)).getLastLoadedUrl().endsWith(pages[i][0]));
        }
    }

    // Rate opens the market (toast without one), share sends the APK through the FileProvider, upgrade check and dialog.
    @Test
    public void rateShareAndUpgradeCheck() throws Exception {
        MainActivity main = settings();
        Intent market = click(main, R.id.layout_grade);
        // The market URI carries this app's package name.
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), market.getData());
        // With resolution checking on, starting an intent that no activity resolves throws
        // ActivityNotFoundException, so the app's no-market toast path runs. It is turned off
        // below so later clicks record their intents again.
        shadowOf(app).checkActivities(true);
        assertNull(click(main, R.id.layout_grade));
        assertEquals(main.getString(R.string.no_app_market), ShadowToast.getTextOfLatestToast());
        shadowOf(app).checkActivities(false);

        Intent chooser = click(main, R.id.layout_share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri apk = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI uses the app's FileProvider authority, the package name plus
        // ".fileProvider".
        assertEquals(app.getPackageName() + ".fileProvider", apk.getAuthority());
        File file = new File(app.getApplicationInfo().sourceDir);
        // A query with no projection returns the display name and size columns, which are compared
        // with the installed APK at sourceDir; try-with-resources closes the cursor.
        try (Cursor row = app.getContentResolver().query(apk, null, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(file.getName(), row.getString(row.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(file.length(), row.getLong(row.getColumnIndex(OpenableColumns.SIZE)));
        }

        // The check row itself starts nothing; the outcome arrives through Beta.upgradeListener.
        assertNull(click(main, R.id.layout_check_app_version));
        // A status of -1 with no info opens no upgrade screen.
        Beta.upgradeListener.onUpgrade(-1, null, true, false);
        assertNull(shadowOf(app).getNextStartedActivity());

        // The title and version set here are what the dialog must show below, with the version as
        // V6.0.0.
        BetaGrayStrategy strategy = new BetaGrayStrategy();
        strategy.a = new B("新版本", "新功能", 0, 0, new y(), new x(), (byte) 1, 0, 0, new x(), "", new HashMap<>(), "", 0, 0, 0);
        strategy.a.j.e = "6.0.0";
        com.tencent.bugly.beta.global.a.a("app.upgrade.strategy.bch", (android.os.Parcelable) strategy);
        // Status 0 with the stored info starts UpgradeActivity from the application context, so
        // the intent is read from the app's shadow.
        Beta.upgradeListener.onUpgrade(0, Beta.getUpgradeInfo(), false, false);
        UpgradeActivity upgrade = open(UpgradeActivity.class, shadowOf(app).getNextStartedActivity());
        // Picks the upgrade dialog from all shown ones; get() fails the test if none was shown.
        Dialog dialog = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof BuglyUpgradeDialog).findFirst().get();
        assertEquals("新版本", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("最新版本：V6.0.0", ((TextView) dialog.findViewById(R.id.tv_info)).getText().toString());
        // Cancel closes the dialog and finishes the host activity.
        dialog.findViewById(R.id.btn_cancel).performClick();
        AppStartTest.idle(0);
        assertTrue(upgrade.isFinishing());
    }

    // The settings row opens Appreciate, whose button sends the image to WeChat through its SDK.
    @Test
    public void appreciateSendsImageToWeChat() {
        AppreciateActivity appreciate = open(AppreciateActivity.class, click(settings(), R.id.layout_appreciate));
        assertEquals(appreciate.getString(R.string.admire), text(appreciate, R.id.tv_title));
        appreciate.findViewById(R.id.share).performClick();
        AppStartTest.idle(0);
        // Started from the application context and aimed at WeChat's package.
        Intent wx = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", wx.getComponent().getPackageName());
        // Rebuilds the request from the intent extras to inspect what was sent.
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.fromBundle(wx.getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        // The transaction id starts with "img", and both the image and thumbnail bytes are
        // non-empty.
        assertTrue(req.transaction.startsWith("img"));
        assertTrue(((WXImageObject) req.message.mediaObject).imageData.length > 0);
        assertTrue(req.message.thumbData.length > 0);
        // With resolution checking on and no WeChat activity present, the second share starts
        // nothing and the screen stays open.
        shadowOf(app).checkActivities(true);
        appreciate.findViewById(R.id.share).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(appreciate.isFinishing());
    }

    /**
     * Private preferences file named by the package name plus "DATE_PREFERENCES"; it holds the
     * LANGUAGE key read above.
     */
    private android.content.SharedPreferences prefs() {
        return app.getSharedPreferences(app.getPackageName() + "DATE_PREFERENCES", 0);
    }
}
