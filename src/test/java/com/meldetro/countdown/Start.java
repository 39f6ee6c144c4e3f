/*
 * Runs with native graphics so drawing the decor view yields real pixels. Before the launcher
 * activity starts, the calendar provider is registered and the permissions granted, so the start
 * path does not stop on them. Results are printed rather than asserted, so the test fails only
 * when a step throws or a view is missing.
 */
package com.meldetro.countdown;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meldetro.countdown.ui.activity.MainActivity;
import com.meldetro.countdown.ui.activity.SplashActivity;
import com.sgzjl.asd.R;

import host.calendar.CalendarProviderStandIn;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host's part of starting the app (README's start command): Robolectric boots the manifest's
 * application, opens the launcher activity, agrees to the privacy dialog, and follows the app to
 * MainActivity, then prints what it shows and writes target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        // Registers CalendarProviderStandIn under the com.android.calendar authority, so the app's
        // calendar queries resolve.
        Robolectric.setupContentProvider(CalendarProviderStandIn.class, "com.android.calendar");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_PHONE_STATE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Agrees in the privacy dialog; idling then runs what the click posted before the next
        // intent is read.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_agree).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("Splash opened: " + next.getComponent().getClassName());
        // Built from the splash's intent, so its extras reach MainActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View root = main.getWindow().getDecorView();
        for (int tab : new int[]{R.id.tab_1, R.id.tab_2, R.id.tab_3, R.id.tab_4}) {
            // Child 1 of each tab is its label.
            System.out.println("Tab: " + ((TextView) ((ViewGroup) main.findViewById(tab)).getChildAt(1)).getText());
        }
        RecyclerView list = main.findViewById(R.id.recyclerview);
        // An exact 1080 by 1920 layout makes the list create its rows; only rows that fit are
        // printed.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            collectTexts(list.getChildAt(i), row);
            System.out.println("Row: " + row);
        }
        // Sized from the decor view; createBitmap throws when either side is zero, so the window
        // must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // folder is missing.
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * Walks the tree depth-first and skips any view that is not VISIBLE, together with its whole
     * subtree. Each TextView, buttons included, adds its text followed by two spaces.
     */
    private static void collectTexts(View view, StringBuilder line) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            line.append(((TextView) view).getText()).append("  ");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), line);
            }
        }
    }
}
