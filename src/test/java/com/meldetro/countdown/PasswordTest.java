/*
 * Exercises password protection end to end in Robolectric. setPassword starts from the settings
 * tab, where the row stays locked until the app is shared, then enters the text password and the
 * pattern and checks what the repository stores. checkAndTurnOff sets a pattern directly, then
 * checks the gate the splash opens and the switch that turns protection off. The static helpers
 * chain activities through the intents they start, draw patterns with touch events and fill the
 * two password fields.
 */
package com.meldetro.countdown;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.andrognito.patternlockview.PatternLockView;
import com.meldetro.countdown.data.CountdownRepository;
import com.meldetro.countdown.db.bean.User;
import com.meldetro.countdown.ui.activity.MainActivity;
import com.meldetro.countdown.ui.activity.PasswordCheckActivity;
import com.meldetro.countdown.ui.activity.PasswordEnableActivity;
import com.meldetro.countdown.ui.activity.PasswordSettingActivity;
import com.meldetro.countdown.ui.activity.PatternLockSettingActivity;
import com.meldetro.countdown.ui.activity.SplashActivity;
import com.meldetro.countdown.util.LanguagePreference;
import com.sgzjl.asd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {
    /**
     * Expected stored text password once "1234" is confirmed; the stored pattern is checked only
     * for its form.
     */
    static final String MD5_1234 = "81DC9BDB52D04DC20036DBD8313ED055";

    /**
     * Reads the last intent the given activity started, asserts its target class and builds that
     * activity from the same intent so its extras arrive. Robolectric removes the intent it
     * returns, so a second call sees the next one.
     */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Cells are numbered 0 to 8 row by row in a 3×3 grid, and each becomes the centre of its cell:
     * x = (cell % 3 + 0.5)·w, y = (cell / 3 + 0.5)·h. Cell 5 is column 2, row 1, at (2.5w, 1.5h).
     * The first point presses and the rest move; if the view has zero size, every point falls on
     * its corner.
     */
    static void draw(Activity activity, int... cells) {
        PatternLockView view = activity.findViewById(R.id.pattern_lock_view);
        float w = view.getWidth() / 3f, h = view.getHeight() / 3f;
        for (int i = 0; i < cells.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
                    (cells[i] % 3 + 0.5f) * w, (cells[i] / 3 + 0.5f) * h, 0));
        }
        // Releases the touch, closing the gesture that ACTION_DOWN began.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    static String tips(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Fills both fields before one click on next, so each call is a single attempt at entering and
     * confirming.
     */
    static void type(Activity activity, String first, String second) {
        ((EditText) activity.findViewById(R.id.et_password)).setText(first);
        ((EditText) activity.findViewById(R.id.et_password_second)).setText(second);
        activity.findViewById(R.id.btn_next).performClick();
    }

    // Locked until shared; text password twice (equal, 4+), pattern twice (4+ dots, equal); stored as MD5, protection on.
    @Test
    public void setPassword() {
        // Same preset as in SettingsRowsTest's settings helper, so this MainActivity starts
        // without its delayed remind dialog.
        LanguagePreference.preferences.edit().putString("AUTO_REMIND_LAST_VERSION", "5.0.0").commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.tab_4).performClick();
        // Before sharing, the protection row only toasts and starts no activity.
        main.findViewById(R.id.layout_password_protect).performClick();
        assertEquals(main.getString(R.string.share_app_unlock_password_protection), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        main.findViewById(R.id.layout_share).performClick();
        // The share row starts a chooser, and the intent it wraps must be a send.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Pausing and resuming acts as the return from the share sheet; the unlock toast appears
        // on resume.
        controller.pause().resume();
        assertEquals(main.getString(R.string.password_protection_unlocked), ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.layout_password_protect).performClick();
        PasswordEnableActivity enable = next(main, PasswordEnableActivity.class);
        enable.findViewById(R.id.sw_password_protect).performClick();
        PasswordSettingActivity text = next(enable, PasswordSettingActivity.class);
        // Mismatch is tested with two four-digit entries and length with two equal short ones, so
        // each toast has one cause; neither starts the pattern step.
        type(text, "1234", "1235");
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        type(text, "123", "123");
        assertEquals("密码长度不能少于4位", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(text).getNextStartedActivity());
        type(text, "1234", "1234");
        PatternLockSettingActivity pattern = next(text, PatternLockSettingActivity.class);
        // Three dots are too few. Then 0-1-2-5 (top row plus middle right) is the first drawing,
        // and 0-3-6-7 is a different confirmation.
        draw(pattern, 0, 1, 2);
        assertEquals("请至少连接4个点，请重试", tips(pattern, R.id.tv_tips));
        draw(pattern, 0, 1, 2, 5);
        assertEquals("绘制完成，请再绘制一次", tips(pattern, R.id.tv_tips));
        draw(pattern, 0, 3, 6, 7);
        assertEquals("两次绘制的图形不一致，请重新绘制", tips(pattern, R.id.tv_tips));
        // After the mismatch nothing has been saved yet.
        assertTrue(CountdownRepository.instance.getUsers().isEmpty());
        // The mismatch reset the flow, so the pattern must be drawn as a first drawing and
        // confirmed again before the activity finishes.
        draw(pattern, 0, 1, 2, 5);
        draw(pattern, 0, 1, 2, 5);
        assertTrue(pattern.isFinishing());
        User user = CountdownRepository.instance.getUsers().get(0);
        assertEquals(MD5_1234, user.getPasswordProtectText());
        assertTrue(user.getPasswordProtectPattern().matches("[0-9A-F]{32}"));
        assertTrue(CountdownRepository.instance.getAppConfig().getPasswordProtectEnable());
    }

    // With protection on the next start asks; a wrong pattern says so, the right one opens the app; turning off needs the text password.
    @Test
    public void checkAndTurnOff() {
        // Starting the pattern step with the key extra "1234" skips the text step; drawing 4-3-6-7
        // twice saves the protection.
        PatternLockSettingActivity pattern = Robolectric.buildActivity(PatternLockSettingActivity.class,
                new Intent().putExtra(PatternLockSettingActivity.Companion.getKey(), "1234")).setup().get();
        draw(pattern, 4, 3, 6, 7);
        draw(pattern, 4, 3, 6, 7);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        PasswordCheckActivity check = next(splash, PasswordCheckActivity.class);
        // Differs from the stored pattern only in its last cell, 8 instead of 7.
        draw(check, 4, 3, 6, 8);
        assertEquals("密码不正确请重新绘制", tips(check, R.id.tv_hint));
        assertNull(shadowOf(check).getNextStartedActivity());
        draw(check, 4, 3, 6, 7);
        assertEquals(MainActivity.class.getName(), shadowOf(check).getNextStartedActivity().getComponent().getClassName());

        PasswordEnableActivity enable = Robolectric.buildActivity(PasswordEnableActivity.class).setup().get();
        enable.findViewById(R.id.sw_password_protect).performClick();
        PasswordCheckActivity off = next(enable, PasswordCheckActivity.class);
        // Switches the check to text entry. No submit is clicked, so the check runs as the text
        // changes: the wrong value leaves protection on, and the right one turns it off at once.
        off.findViewById(R.id.tv_text_password).performClick();
        ((EditText) off.findViewById(R.id.et_password)).setText("4321");
        assertTrue(CountdownRepository.instance.getAppConfig().getPasswordProtectEnable());
        ((EditText) off.findViewById(R.id.et_password)).setText("1234");
        assertFalse(CountdownRepository.instance.getAppConfig().getPasswordProtectEnable());
        assertEquals("密码保护已关闭", ShadowToast.getTextOfLatestToast());
        assertTrue(off.isFinishing());
    }
}
