/*
 * Refreshes the app's home-screen widgets from repository data and covers two kinds. Auto widgets
 * all show the first date from getAppWidgetDates. Each choose widget shows the date stored for its
 * own widget id. Both paths fill RemoteViews through bindCard for the full layout or bindSmallCard
 * for the small one, and attach a tap intent that opens the app's launch activity. Only the choose
 * path recomputes day counts; auto widgets show the dayCount the bean already carries.
 */
package com.meldetro.countdown.util;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import com.meldetro.countdown.DCApplication;
import com.meldetro.countdown.ToastUtil;
import com.meldetro.countdown.constants.AppConstants;
import com.meldetro.countdown.data.CountdownRepository;
import com.meldetro.countdown.db.bean.DateBean;
import com.meldetro.countdown.ui.custom.CardWidgetProviderAuto;
import com.meldetro.countdown.ui.custom.CardWidgetProviderAutoSmall;
import com.meldetro.countdown.ui.custom.CardWidgetProviderChoose;
import com.meldetro.countdown.ui.custom.CardWidgetProviderChooseSmall;
import com.sgzjl.asd.R;

import java.util.List;

public final class WidgetUpdater {
    public static final WidgetUpdater instance = new WidgetUpdater();

    private WidgetUpdater() {
    }

    /**
     * Updates auto widgets first, then choose widgets; neither step reads state from the other.
     */
    public final void refreshAll() {
        updateAutoWidgets();
        updateChooseWidgets();
    }

    /**
     * The widget id, as a string, is the key for the stored date id. An id whose lookup returns an
     * empty list is skipped and keeps its previous content. Day counts are refreshed before
     * binding because both bind methods read dayCount, and only the first bean is shown.
     */
    private final void updateWidgets(int[] ids, AppWidgetManager appWidgetManager, int layoutId, boolean small) {
        for (int appWidgetId : ids) {
            long dateId = CountdownRepository.instance.getAppWidgetDateId(String.valueOf(appWidgetId));
            List<DateBean> dateList = CountdownRepository.instance.getDateById(dateId);
            if (ToastUtil.isNotEmpty(dateList)) {
                DayCountSorter.instance.updateDayCounts(dateList);
                DateBean dateBean = dateList.get(0);
                RemoteViews rv = new RemoteViews(DCApplication.instance.getContext().getPackageName(), layoutId);
                if (small) {
                    bindSmallCard(rv, dateBean);
                } else {
                    bindCard(rv, dateBean);
                }
                PackageManager packageManager = DCApplication.instance.getContext().getPackageManager();
                Intent intent = packageManager.getLaunchIntentForPackage(DCApplication.instance.getContext().getPackageName());
                // Attaches the launch intent to the root layout id, so a tap anywhere on the
                // widget opens the app. Every widget uses request code 0.
                rv.setOnClickPendingIntent(R.id.layout_widget_date_auto_sort,
                        PendingIntent.getActivity(DCApplication.instance.getContext(), 0, intent, 0));
                appWidgetManager.updateAppWidget(appWidgetId, rv);
            }
        }
    }

    /**
     * An empty date list means no update at all, so auto widgets keep their last content. One
     * RemoteViews per size goes to every instance of that provider through its ComponentName,
     * whereas the choose path updates one id at a time.
     */
    private final void updateAutoWidgets() {
        List<DateBean> dateList = CountdownRepository.instance.getAppWidgetDates();
        if (dateList.isEmpty()) {
            return;
        }
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(DCApplication.instance.getContext());
        DateBean dateBean = dateList.get(0);
        RemoteViews rv = new RemoteViews(DCApplication.instance.getContext().getPackageName(), R.layout.widget_card_layout);
        RemoteViews rvSmall = new RemoteViews(DCApplication.instance.getContext().getPackageName(), R.layout.widget_card_layout_small);
        bindCard(rv, dateBean);
        bindSmallCard(rvSmall, dateBean);
        //点击打开app
        PackageManager packageManager = DCApplication.instance.getContext().getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(DCApplication.instance.getContext().getPackageName());
        PendingIntent pendingIntent = PendingIntent.getActivity(DCApplication.instance.getContext(), 0, intent, 0);
        rv.setOnClickPendingIntent(R.id.layout_widget_date_auto_sort, pendingIntent);
        rvSmall.setOnClickPendingIntent(R.id.layout_widget_date_auto_sort, pendingIntent);
        appWidgetManager.updateAppWidget(new ComponentName(DCApplication.instance.getContext(), CardWidgetProviderAuto.class), rv);
        appWidgetManager.updateAppWidget(new ComponentName(DCApplication.instance.getContext(), CardWidgetProviderAutoSmall.class), rvSmall);
    }

    private final void updateChooseWidgets() {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(DCApplication.instance.getContext());
        // Each provider class has its own id array; an empty array makes updateWidgets do nothing.
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(DCApplication.instance.getContext(), CardWidgetProviderChoose.class));
        int[] appWidgetIdsSmall = appWidgetManager.getAppWidgetIds(new ComponentName(DCApplication.instance.getContext(), CardWidgetProviderChooseSmall.class));
        updateWidgets(appWidgetIds, appWidgetManager, R.layout.widget_card_layout, false);
        updateWidgets(appWidgetIdsSmall, appWidgetManager, R.layout.widget_card_layout_small, true);
    }

    /**
     * Fills title, description and date. A lunar date is prefixed with the calendar label and
     * formatted as lunar; any other date uses the long date format.
     */
    private final void bindCard(RemoteViews remoteViews, DateBean dateBean) {
        remoteViews.setTextViewText(R.id.tv_title, dateBean.getTitle());
        remoteViews.setTextViewText(R.id.tv_desc, dateBean.getDesc());
        remoteViews.setTextViewText(R.id.tv_time, dateBean.isLunar() ?
                DCApplication.instance.getContext().getString(R.string.chinese_calendar)
                        + DateUtil.INSTANCE.formatLunar(dateBean.getTimeMill()) :
                DateUtil.INSTANCE.formatLongDate(dateBean.getTimeMill()));

        // A negative count means the date has passed: -3 shows "3" with both the past label and
        // the unit visible. Zero shows the today string and hides both labels. A positive count
        // shows the number with only the unit. The header uses app_main_color5 for past dates and
        // app_main_color3 otherwise.
        if (dateBean.getDayCount() < 0) {
            remoteViews.setImageViewResource(R.id.iv_head_bg, R.color.app_main_color5);
            remoteViews.setTextViewText(R.id.tv_day, String.valueOf(Math.abs(dateBean.getDayCount())));
            remoteViews.setTextColor(R.id.tv_day, ContextCompat.getColor(DCApplication.instance.getContext(), R.color.app_main_color5));
            remoteViews.setViewVisibility(R.id.tv_old, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.tv_unit, View.VISIBLE);
        } else {
            remoteViews.setImageViewResource(R.id.iv_head_bg, R.color.app_main_color3);
            if (dateBean.getDayCount() == 0L) {
                remoteViews.setTextViewText(R.id.tv_day, DCApplication.instance.getContext().getString(R.string.today));
                remoteViews.setTextColor(R.id.tv_day, ContextCompat.getColor(DCApplication.instance.getContext(), R.color.app_main_color5));
                remoteViews.setViewVisibility(R.id.tv_old, View.GONE);
                remoteViews.setViewVisibility(R.id.tv_unit, View.GONE);
            } else {
                remoteViews.setTextViewText(R.id.tv_day, String.valueOf(dateBean.getDayCount()));
                remoteViews.setTextColor(R.id.tv_day, ContextCompat.getColor(DCApplication.instance.getContext(), R.color.app_main_color5));
                remoteViews.setViewVisibility(R.id.tv_old, View.GONE);
                remoteViews.setViewVisibility(R.id.tv_unit, View.VISIBLE);
            }
        }

        String repeat;
        // The repeat text comes from the labels in AppConstants rather than from string resources,
        // unlike LabelLocalizer.localizeRepeat. An unknown code shows blank.
        if (dateBean.getRepeat() == AppConstants.RepeatType.REPEAT_NONE.getValue()) {
            repeat = AppConstants.RepeatType.REPEAT_NONE.getLabel();
        } else if (dateBean.getRepeat() == AppConstants.RepeatType.REPEAT_WEEK.getValue()) {
            repeat = AppConstants.RepeatType.REPEAT_WEEK.getLabel();
        } else if (dateBean.getRepeat() == AppConstants.RepeatType.REPEAT_MONTH.getValue()) {
            repeat = AppConstants.RepeatType.REPEAT_MONTH.getLabel();
        } else if (dateBean.getRepeat() == AppConstants.RepeatType.REPEAT_YEAR.getValue()) {
            repeat = AppConstants.RepeatType.REPEAT_YEAR.getLabel();
        } else {
            repeat = "";
        }
        remoteViews.setTextViewText(R.id.tv_repeat, repeat);
    }

    /**
     * Shows only the title and day text, with the same sign rules as bindCard. Zero shows a fixed
     * literal string instead of the today resource that bindCard uses.
     */
    private final void bindSmallCard(RemoteViews remoteViews, DateBean dateBean) {
        remoteViews.setTextViewText(R.id.tv_title, dateBean.getTitle());

        String day;
        if (dateBean.getDayCount() < 0) {
            remoteViews.setImageViewResource(R.id.iv_head_bg, R.color.app_main_color5);
            day = String.valueOf(Math.abs(dateBean.getDayCount()));
        } else {
            remoteViews.setImageViewResource(R.id.iv_head_bg, R.color.app_main_color3);
            if (dateBean.getDayCount() == 0L) {
                day = "今天";
            } else {
                day = String.valueOf(dateBean.getDayCount());
            }
        }
        remoteViews.setTextViewText(R.id.tv_day, day);
        // The day text colour is the same for past, today and future dates.
        remoteViews.setTextColor(R.id.tv_day, ContextCompat.getColor(DCApplication.instance.getContext(), R.color.app_main_color5));
    }
}
