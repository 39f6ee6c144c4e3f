/*
 * Drives one MainActivity through tab switching, the add button, the back-key exit guard and the
 * delayed remind dialog. These checks run as one sequence because later steps depend on earlier
 * ones. The second back press is timed from the first. The second MainActivity is then checked
 * against the dialog that the first one already showed and answered.
 */
package com.meldetro.countdown;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldetro.countdown.ui.activity.*;
import com.meldetro.countdown.ui.custom.NoScollViewPager;
import com.sgzjl.asd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    // Tabs switch page and highlight, add opens DateCreateActivity, back twice exits, auto-remind dialog once.
    @Test
    public void tabsAddBackAndRemindDialog() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NoScollViewPager pager = main.findViewById(R.id.viewpager);
        int[] tabs = {R.id.tab_1, R.id.tab_2, R.id.tab_3, R.id.tab_4};
        // Visits the tabs out of order and ends on the first, so each click moves away from
        // another tab and each tab is checked once as the selected one.
        for (int i : new int[]{3, 1, 2, 0}) {
            main.findViewById(tabs[i]).performClick();
            assertEquals(i, pager.getCurrentItem());
            for (int t = 0; t < 4; t++) {
                ViewGroup tab = main.findViewById(tabs[t]);
                // All four tabs are checked after every click, so a tab still selected from the
                // previous click fails here, as does a missing highlight.
                assertEquals(t == i, tab.getChildAt(0).isSelected());
                assertEquals(Color.parseColor(t == i ? "#ff838d" : "#333333"), ((TextView) tab.getChildAt(1)).getCurrentTextColor());
            }
        }
        main.findViewById(R.id.layout_tab_add).performClick();
        assertEquals(DateCreateActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // Taken right after the first press; the wait further down is measured from it.
        long firstBack = System.currentTimeMillis();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        AlertDialog remind = null;
        // Polls up to 300 times, idling 20 each round, for the latest alert dialog whose base
        // context is this activity. The dialog's own context is a wrapper around the activity, and
        // dialogs from other contexts are passed over.
        for (int i = 0; i < 300 && (remind == null || ((ContextWrapper) remind.getContext()).getBaseContext() != main); i++) {
            AppStartTest.idle(20);
            remind = ShadowAlertDialog.getLatestAlertDialog();
        }
        remind.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStartTest.idle(0);
        assertEquals(RemindSettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(remind.isShowing());

        ShadowAlertDialog.reset();
        ShadowToast.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Idles until 2100 ms after the first back press, past the double-press window, so the
        // next press counts as a first press again. With 800 ms already gone it idles 1300, and
        // Math.max keeps the wait at zero if the time has run out.
        AppStartTest.idle(Math.max(0, firstBack + 2100 - System.currentTimeMillis()));
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(main.isFinishing());
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
        // Gives the second MainActivity time to post its delayed dialog; since the shadows were
        // reset, null here means it showed none.
        AppStartTest.idle(1600);
        AppStartTest.idle(0);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
