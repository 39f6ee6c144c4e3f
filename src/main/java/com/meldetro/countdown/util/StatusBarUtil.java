/*
 * Switches the status bar to dark icons for a light background. It tries two vendor-specific
 * window flags through reflection, then sets the platform flag on API 23 and above. Each vendor
 * attempt looks up a hidden field or method by name and swallows every exception, so on devices
 * without it the call does nothing and the next step still runs.
 */
package com.meldetro.countdown.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarUtil {
    @TargetApi(Build.VERSION_CODES.M)
    public static void setLightStatusBar(Activity activity) {

        // Passing true to both vendor helpers turns on their dark-icon flag, which a light status
        // bar needs.
        setMiuiDarkMode(activity, true);
        setMeizuDarkMode(activity, true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // setSystemUiVisibility replaces all system UI flags on the decor view, so any flags
            // set there earlier are cleared.
            activity.getWindow().getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    private static void setMiuiDarkMode(@NonNull Activity activity, boolean darkMode) {

        // Uses the window's runtime class, so setExtraFlags is found only where the device's
        // window implementation declares it.
        Class<? extends Window> clazz = activity.getWindow().getClass();
        try {
            @SuppressLint("PrivateApi")
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            // The field is static, so the object passed to getInt is ignored.
            int darkModeFlag = field.getInt(layoutParams);
            Method setExtraFlags = clazz.getMethod("setExtraFlags", int.class, int.class);
            // The second argument is a mask: only the darkModeFlag bit changes, set when the value
            // is darkModeFlag and cleared when it is 0.
            setExtraFlags.invoke(activity.getWindow(), darkMode ? darkModeFlag : 0, darkModeFlag);
        } catch (Exception ignored) {
        }
    }

    private static void setMeizuDarkMode(@NonNull Activity activity, boolean darkMode) {

        try {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            @SuppressLint("PrivateApi")
            Field darkFlag = WindowManager.LayoutParams.class
                    .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            @SuppressLint("PrivateApi")
            Field meizuFlags = WindowManager.LayoutParams.class
                    .getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            // The flag is a static constant read with a null receiver; meizuFlags is an instance
            // field of these particular params.
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            if (darkMode) {
                value |= bit;
            } else {
                value &= ~bit;
            }
            meizuFlags.setInt(lp, value);
            // The changed params take effect only once they are written back to the window.
            activity.getWindow().setAttributes(lp);
        } catch (Exception ignored) {
        }
    }
}
