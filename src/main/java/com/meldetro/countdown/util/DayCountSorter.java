/*
 * Computes, for each date, the day count to its next occurrence, and sorts a list by that gap when
 * it is the chosen main sort. updateDayCounts changes the beans in place. sortByGapTime reorders
 * the list in place, and only under that one sort setting.
 */
package com.meldetro.countdown.util;

import com.meldetro.countdown.constants.AppConstants;
import com.meldetro.countdown.data.CountdownRepository;
import com.meldetro.countdown.db.bean.DateBean;
import com.meldetro.countdown.settings.fragment.DateComparators;

import java.util.Collections;
import java.util.List;

public final class DayCountSorter {
    public static final DayCountSorter instance = new DayCountSorter();

    private DayCountSorter() {
    }

    /**
     * A non-repeating date targets its stored time. Repeating dates ask DateUtil for the next
     * occurrence; lunar monthly and yearly dates also pass the current time. A repeat value
     * outside the four known types is skipped, so its dayCount keeps its old value.
     */
    public final void updateDayCounts(List<DateBean> list) {
        for (DateBean db : list) {
            long nextTime = 0;
            if (db.getRepeat() == AppConstants.RepeatType.REPEAT_NONE.getValue()) {
                nextTime = db.getTimeMill();
            } else if (db.getRepeat() == AppConstants.RepeatType.REPEAT_WEEK.getValue()) {
                nextTime = DateUtil.INSTANCE.getNextWeekDate(db.getTimeMill());
            } else if (db.getRepeat() == AppConstants.RepeatType.REPEAT_MONTH.getValue()) {
                nextTime = db.isLunar() ? DateUtil.INSTANCE.getNextLunarMonthDate(db.getTimeMill(), DateUtil.INSTANCE.now())
                        : DateUtil.INSTANCE.getNextMonthDate(db.getTimeMill());
            } else if (db.getRepeat() == AppConstants.RepeatType.REPEAT_YEAR.getValue()) {
                nextTime = db.isLunar() ? DateUtil.INSTANCE.getNextLunarYearDate(db.getTimeMill(), DateUtil.INSTANCE.now())
                        : DateUtil.INSTANCE.getNextYearDate(db.getTimeMill());
            } else {
                continue;
            }
            // Counts from now to the target. WidgetUpdater shows a negative count as a past date
            // and zero as today.
            long dayCount = DateUtil.INSTANCE.daysBetween(System.currentTimeMillis(), nextTime);
            db.setDayCount(dayCount);
        }
    }


    /**
     * 排序列表
     */
    public final void sortByGapTime(List<DateBean> list) {
        // Any other sort order leaves the list untouched.
        if (CountdownRepository.instance.getMainSortOrder() == AppConstants.SortType.SORT_GAP_TIME) {
            Collections.sort(list, new DateComparators.DateComparator());
        }
    }
}
