/*
 * Static helpers for debug logging, a null-or-empty list check and one shared toast kept in
 * AppConstants.
 */
package com.meldetro.countdown;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.meldetro.countdown.constants.AppConstants;

import java.util.List;

public final class ToastUtil {
    private ToastUtil() {
    }

    /**
     * True only for a non-null list with at least one element.
     */
    public static boolean isNotEmpty(List<?> list) {
        return list != null && !list.isEmpty();
    }

    public static void log(String message) {
        Log.d("DCApplication", message);
    }

    /**
     * Reuses the one process-wide Toast, so a new message replaces the one on screen.
     */
    public static void showToast(Context context, String text) {
        if (AppConstants.toast == null) {
            // Holding the application context means the stored toast does not keep the caller's
            // activity alive.
            AppConstants.toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        } else {
            AppConstants.toast.setText(text);
        }
        AppConstants.toast.show();
    }
}
