/*
 * Home-screen widget provider that logs each lifecycle callback. On every update it refreshes all
 * widgets through WidgetUpdater.instance.refreshAll() instead of updating only the given ids.
 */
package com.meldetro.countdown.ui.custom;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.meldetro.countdown.ToastUtil;
import com.meldetro.countdown.util.WidgetUpdater;

public final class CardWidgetProviderAuto extends AppWidgetProvider {
    public void onDisabled(final Context context) {
        ToastUtil.log("AppWidgetProvider : onDisabled");
    }

    public void onEnabled(final Context context) {
        ToastUtil.log("AppWidgetProvider : onEnabled");
    }

    public void onReceive(final Context context, final Intent intent) {
        // AppWidgetProvider's onReceive dispatches to onUpdate, onEnabled and the rest, so this
        // log line follows the callback it triggered.
        super.onReceive(context, intent);
        ToastUtil.log("AppWidgetProvider : onReceive");
    }

    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        ToastUtil.log("AppWidgetProvider : onUpdate");
        // The manager and appWidgetIds arguments are ignored; one call refreshes every widget.
        WidgetUpdater.instance.refreshAll();
    }
}
