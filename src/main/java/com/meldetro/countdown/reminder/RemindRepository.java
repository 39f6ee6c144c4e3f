/*
 * Turns stored dates into events in the device calendar, so the user is reminded at 09:00 (GMT+8)
 * on each upcoming occurrence. remind picks either all auto-remind dates or one date by id from
 * CountdownRepository and hands them to remindDates. remindDates works out the next occurrence for
 * each repeat type and calls addAutoRemind, which skips times that already hold an event and
 * otherwise writes one through CalendarEventHelper. Every entry point except deleteAllReminds and
 * ensureCalendar returns early when auto remind is switched off. checkYearChanged reruns the full
 * pass on an io thread whenever the year differs from the one stored under AUTO_REMIND_YEAR.
 */
package com.meldetro.countdown.reminder;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.text.format.DateUtils;

import com.meldetro.countdown.DCApplication;
import com.meldetro.countdown.constants.AppConstants;
import com.meldetro.countdown.data.CountdownRepository;
import com.meldetro.countdown.db.bean.DateBean;
import com.meldetro.countdown.util.DateUtil;
import com.meldetro.countdown.util.LanguagePreference;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public final class RemindRepository {
    public final static RemindRepository INSTANCE;

    private RemindRepository() {
    }

    static {
        INSTANCE = new RemindRepository();
    }

    /**
     * Stores the last year for which the full reminder pass finished. Its default is "", so on
     * first use the year always differs and a pass runs.
     */
    private static final LanguagePreference preference = new LanguagePreference("AUTO_REMIND_YEAR", "");
    private final String getAutoRemindOldYear() {
        // Goes through the property reference in $$delegatedProperties, which the static block at
        // the end of the class fills in. Calls made after class initialisation therefore find the
        // array ready.
        return (String) preference.getValue(this, $$delegatedProperties[0]);
    }
    private final void setAutoRemindOldYear(String year) {
        preference.setValue(this, $$delegatedProperties[0], year);
    }

    /**
     * The event gets a fixed title and description, starts at 09:00 GMT+8 on autoRemindMill's day
     * and lasts ten minutes. The lead value is narrowed to int, and rrule may be null for a
     * one-off event.
     */
    private final void addAutoRemind(Context context, long autoRemindMill, long autoRemindBefore, String rrule) {
        long autoRemindTime;
        // Skips a date that already has an event at its 09:00 (GMT+8) time, so repeated passes over
        // the same list do not add duplicate calendar events.
        if (CalendarEventHelper.INSTANCE.isEventAdded(context, atHourOfDay(autoRemindMill, 9))) {
            return;
        }

        autoRemindTime = atHourOfDay(autoRemindMill, 9);

        CalendarEvent event = new CalendarEvent(
                "「时光录」今天有新的提醒，快打开APP看看吧~",
                "「时光录」今天有新的提醒，快打开APP看看吧~",
                null,
                autoRemindTime,
                autoRemindTime + 10 * DateUtils.MINUTE_IN_MILLIS,
                (int) autoRemindBefore,
                rrule);

        CalendarEventHelper.INSTANCE.addEvent(context, event);
    }

    /**
     * When bit 2 is set in mask, the id is discarded and every date is processed. For example,
     * checkYearChanged passes mask 2, so this becomes remind(context, null). With mask 0 the given
     * id is kept.
     */
    public static void remindWithDefault(RemindRepository remindRepository, Context context, Long id, int mask, Object marker) {
        if ((mask & 2) != 0) {
            id = null;
        }
        remindRepository.remind(context, id);
    }

    /**
     * Sets the time of day in the GMT+8 zone, not the device zone. For example, an instant at
     * 15:30 GMT+8 maps to 09:00:00.000 on that same GMT+8 day. An instant at 01:00 GMT+8 stays on
     * that day, even if the device zone still shows the previous evening.
     */
    private final long atHourOfDay(long timeMill, int hour) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        calendar.setTimeInMillis(timeMill);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * 为纪念日添加提醒
     * @param idOrNull 传入就只处理这条，否则处理全部
     */
    public final void remind(Context context, Long idOrNull) {
        List<DateBean> list;

        // Checked here as well as in remindDates, so no repository query is made when the feature
        // is off.
        if (!CountdownRepository.instance.isAutoRemindEnabled()) {
            return;
        }

        if (idOrNull == null) {
            // A null id selects every date that CountdownRepository returns for auto remind. A
            // non-null id narrows the list to that date's entries.
            list = CountdownRepository.instance.getAutoRemindDates();
        } else {
            list = CountdownRepository.instance.getAutoRemindDatesById(idOrNull);
        }

        remindDates(list, context);
    }

    public final void remindDates(List<DateBean> list, Context context) {
        // 智能提醒已关闭
        if (!CountdownRepository.instance.isAutoRemindEnabled()) {
            return;
        }
        // Uses the device's default zone. The year found here and the year-end moment may
        // therefore differ from the GMT+8 days used by atHourOfDay.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // 今年12月31日的当前时刻
        int currentYear = calendar.get(Calendar.YEAR);
        calendar.set(Calendar.MONTH, Calendar.DECEMBER);
        calendar.set(Calendar.DAY_OF_MONTH, 31);
        // Monthly, yearly and lunar dates are only added before this moment.
        long yearEndTime = calendar.getTimeInMillis();

        // 遍历再保存
        long nextTime;
        String rrule;
        dates:
        for (DateBean dateBean : list) {
            // 跳过提醒已关闭的
            if (!dateBean.getAutoRemind()) {
                continue;
            } else {
                // 获取下次日期毫秒数
                // 如果比系统时间晚，才提醒
                // 按月、按年重复的还须早于今年12月31日的当前时刻
                if (dateBean.getRepeat() == AppConstants.RepeatType.REPEAT_NONE.getValue()) {
                    // A one-off date is reminded only once and only when its stored time is still
                    // in the future. A past date is skipped.
                    nextTime = dateBean.getTimeMill();
                    if (!(System.currentTimeMillis() < nextTime)) {
                        continue;
                    }
                    INSTANCE.addAutoRemind(context, nextTime, dateBean.getAutoRemindTime(), null);
                } else {
                    if (dateBean.getRepeat() == AppConstants.RepeatType.REPEAT_WEEK.getValue()) {
                        // The next weekly occurrence is written as a single repeating event, not
                        // as one event per week.
                        nextTime = DateUtil.INSTANCE.getNextWeekTime(dateBean.getTimeMill());
                        if (!(System.currentTimeMillis() < nextTime)) {
                            continue;
                        }
                        // The rule is built from the local year, for example
                        // "FREQ=WEEKLY;UNTIL=20251231T000000Z" when currentYear is 2025. Weekly
                        // dates are not checked against yearEndTime.
                        rrule = "FREQ=WEEKLY;UNTIL=" + currentYear + "1231T000000Z";
                        INSTANCE.addAutoRemind(context, nextTime, dateBean.getAutoRemindTime(), rrule);
                    } else if (dateBean.getRepeat() == AppConstants.RepeatType.REPEAT_MONTH.getValue()) {
                        if (dateBean.isLunar()) {
                            // 逐个添加农历日期，直到超出期限
                            nextTime = System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS;
                            while(true) {
                                // Each pass looks for the stored date's next lunar-month
                                // occurrence from one day after the last one, the first from now.
                                // The loop ends only through continue dates, once a result reaches
                                // yearEndTime.
                                nextTime = DateUtil.INSTANCE.getNextLunarMonthTime(dateBean.getTimeMill(), nextTime + DateUtils.DAY_IN_MILLIS);
                                if (System.currentTimeMillis() < nextTime) {
                                    if (nextTime < yearEndTime) {
                                        INSTANCE.addAutoRemind(context, nextTime, dateBean.getAutoRemindTime(), null);
                                    } else {
                                        continue dates;
                                    }
                                } else {
                                    continue dates;
                                }
                            }
                        }

                        // A non-lunar monthly date gets a single repeating event, and only when
                        // its next occurrence falls between now and yearEndTime.
                        nextTime = DateUtil.INSTANCE.getNextMonthTime(dateBean.getTimeMill());
                        if (!(System.currentTimeMillis() < nextTime && nextTime < yearEndTime)) {
                            continue;
                        }
                        rrule = "FREQ=MONTHLY;UNTIL=" + currentYear + "1231T000000Z";
                        INSTANCE.addAutoRemind(context, nextTime, dateBean.getAutoRemindTime(), rrule);
                    } else if (dateBean.getRepeat() == AppConstants.RepeatType.REPEAT_YEAR.getValue()) {
                        if (dateBean.isLunar()) {
                            // 逐个添加农历日期，直到超出期限
                            nextTime = System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS;
                            while(true) {
                                nextTime = DateUtil.INSTANCE.getNextLunarYearTime(dateBean.getTimeMill(), nextTime + DateUtils.DAY_IN_MILLIS);
                                if (System.currentTimeMillis() < nextTime) {
                                    if (nextTime < yearEndTime) {
                                        INSTANCE.addAutoRemind(context, nextTime, dateBean.getAutoRemindTime(), null);
                                    } else {
                                        continue dates;
                                    }
                                } else {
                                    continue dates;
                                }
                            }
                        }

                        // A yearly date gets one event without a repeat rule, and only when its
                        // next occurrence is still within the current year. Later years are
                        // handled by checkYearChanged.
                        nextTime = DateUtil.INSTANCE.getNextYearTime(dateBean.getTimeMill());
                        if (!(System.currentTimeMillis() < nextTime && nextTime < yearEndTime)) {
                            continue;
                        }
                        INSTANCE.addAutoRemind(context, nextTime, dateBean.getAutoRemindTime(), null);
                    }
                }
            }
        }
    }

    /**
     * The Observable's result is not kept, so the pass is not cancelled when callers go away.
     */
    @SuppressLint("CheckResult")
    public final void checkYearChanged() {
        // 智能提醒已关闭
        if (!CountdownRepository.instance.isAutoRemindEnabled()) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        final String thisYear = String.valueOf(calendar.get(Calendar.YEAR));
        // Compares years as strings. Both a new year and the empty default trigger a pass.
        if (!thisYear.equals(getAutoRemindOldYear())) {
            // 后台重新添加提醒，完成后记下本年份
            Observable.create(it -> {
                // Runs on an io thread because it queries the database and writes calendar events.
                remindWithDefault(INSTANCE, DCApplication.instance.getContext(), null, 2, null);
                it.onNext(0);
                it.onComplete();
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(o -> {
                        // The year is saved on the main thread only after the pass reports
                        // success. If the pass throws, the error is printed, the year stays
                        // unsaved and the next call tries again.
                        setAutoRemindOldYear(thisYear);
                    }, Throwable::printStackTrace);
        }
    }

    /**
     * Deletes every event in the app's own calendar, found as CalendarEventHelper.getCalendarId
     * creates it: the local account named after the package.
     */
    public final void deleteAllReminds(Context context) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI, new String[]{CalendarContract.Calendars._ID},
                CalendarContract.Calendars.ACCOUNT_NAME + " = ? AND " + CalendarContract.Calendars.ACCOUNT_TYPE + " = ?",
                new String[]{context.getPackageName(), CalendarContract.ACCOUNT_TYPE_LOCAL}, null);
        // A null cursor means nothing can be looked up, so no events are deleted.
        if (cursor == null) {
            return;
        }
        try {
            // Deletes events calendar by calendar. The calendars themselves are kept, so
            // ensureCalendar is not needed before adding reminds again.
            while (cursor.moveToNext()) {
                resolver.delete(CalendarContract.Events.CONTENT_URI, CalendarContract.Events.CALENDAR_ID + " = ?",
                        new String[]{String.valueOf(cursor.getLong(0))});
            }
        } finally {
            // Closed in finally, so the cursor is released even if a delete throws.
            cursor.close();
        }
    }

    public final void ensureCalendar(Context context){
        // The returned id is discarded. The call is made only for the lookup or creation that
        // getCalendarId performs.
        CalendarEventHelper.INSTANCE.getCalendarId(context);
    }

    // 委托属性 autoRemindOldYear 的属性引用
    static final KProperty[] $$delegatedProperties;

    static {
        // Builds the property reference that the getter and setter for autoRemindOldYear pass to
        // LanguagePreference, which uses it as the property identity.
        PropertyReference1Impl property = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(RemindRepository.class), "autoRemindOldYear", "getAutoRemindOldYear()Ljava/lang/String;");
        Reflection.property1(property);
        $$delegatedProperties = new KProperty[]{property};
    }
}
