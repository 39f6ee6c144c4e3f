/*
 * Small-size widget provider that logs its lifecycle callbacks. On any update it delegates to
 * WidgetUpdater.instance.refreshAll() rather than updating appWidgetIds itself.
 */
package com.meldetro.countdown.ui.custom;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.meldetro.countdown.ToastUtil;
import com.meldetro.countdown.util.WidgetUpdater;

public final class CardWidgetProviderAutoSmall extends AppWidgetProvider {
    public void onDisabled(final Context context) {
        ToastUtil.log("AppWidgetProvider : onDisabled");
    }

    public void onEnabled(final Context context) {
        ToastUtil.log("AppWidgetProvider : onEnabled");
    }

    public void onReceive(final Context context, final Intent intent) {
        // super must run first, since it is what routes the broadcast to onUpdate and the other
        // callbacks.
        super.onReceive(context, intent);
        ToastUtil.log("AppWidgetProvider : onReceive");
    }

    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        ToastUtil.log("AppWidgetProvider : onUpdate");
        // Ignores which widgets asked; every widget is refreshed in a single call.
        WidgetUpdater.instance.refreshAll();
    }
}
