/*
 * Widget provider that logs lifecycle callbacks and, on each update, refreshes all widgets through
 * WidgetUpdater.instance.refreshAll(). Its receive and update log lines carry this object's hash
 * code.
 */
package com.meldetro.countdown.ui.custom;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.meldetro.countdown.ToastUtil;
import com.meldetro.countdown.util.WidgetUpdater;

public final class CardWidgetProviderChoose extends AppWidgetProvider {
    public void onDisabled(final Context context) {
        ToastUtil.log("AppWidgetProvider : onDisabled");
    }

    public void onEnabled(final Context context) {
        ToastUtil.log("AppWidgetProvider : onEnabled");
    }

    public void onReceive(final Context context, final Intent intent) {
        // The base class dispatches the broadcast to onUpdate and the other callbacks before the
        // log line below is written.
        super.onReceive(context, intent);
        // Appending hashCode() lets log lines from separate provider instances be told apart.
        ToastUtil.log("AppWidgetProvider : onReceive___hashCode" + hashCode());
    }

    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        ToastUtil.log("AppWidgetProvider : onUpdate___hashCode" + hashCode());
        WidgetUpdater.instance.refreshAll();
    }
}
