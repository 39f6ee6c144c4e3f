/*
 * Holds app-wide constants and shared mutable state: the backup folder name, a shared Toast slot,
 * flags, and enums for reminder offsets, repeat modes and sort keys. The mutable statics live only
 * as long as the process; nothing here persists them.
 */
package com.meldetro.countdown.constants;

import android.widget.Toast;

import com.sgzjl.asd.R;

public final class AppConstants {
    private static final String backupDirName = "DocBackups";
    public static final AppConstants instance = new AppConstants();
    /**
     * One static slot shared by all callers; it starts null.
     */
    public static Toast toast = null;
    /**
     * True until the default-tips bar has been shown once in this process.
     */
    public static boolean isShowDefaultTips = true;

    private AppConstants() {
    }

    public final String getBackupDirName() {
        return backupDirName;
    }

    public static final byte[] aesKey = new byte[32];

    /**
     * Reminder offsets are in minutes before the event. For example, ONE_DAY is 1440 = 24 × 60 and
     * ONE_WEEK is 10080 = 7 × 1440, and stringRes holds the display text.
     */
    public enum RemindType {
        ON_TIME("准时", 0, R.string.on_time),
        FIVE_MIN("5分钟前", 5, R.string.min_before_5),
        TEN_MIN("10分钟前", 10, R.string.min_before_10),
        FIFTEEN_MIN("15分钟前", 15, R.string.min_before_15),
        THIRTY_MIN("30分钟前", 30, R.string.min_before_30),
        ONE_HOUR("1小时前", 60, R.string.hour_befor_1),
        TWO_HOUR("2小时前", 120, R.string.hour_befor_2),
        ONE_DAY("1天前", 1440, R.string.day_before_1),
        TWO_DAY("2天前", 2880, R.string.day_before_2),
        ONE_WEEK("1周前", 10080, R.string.week_before_1);
        
        private final long minutesBefore;
        private final int stringRes;

        private RemindType(String label, long minutesBefore, int stringRes) {
            this.minutesBefore = minutesBefore;
            this.stringRes = stringRes;
        }

        public final long getMinutesBefore() {
            return this.minutesBefore;
        }

        public final int getStringRes() {
            return this.stringRes;
        }
    }

    /**
     * value is the int stored on DateBean and compared in DateAdapter. label is the fixed text
     * DateAdapter shows, and stringRes is the matching resource.
     */
    public enum RepeatType {
        REPEAT_NONE("不重复", 0, R.string.no_repeat),
        REPEAT_WEEK("每周重复(按星期)", 1, R.string.repeat_every_week),
        REPEAT_MONTH("每月重复(按日期)", 2, R.string.repeat_every_month),
        REPEAT_YEAR("每年重复(按日期)", 3, R.string.repeat_every_year);
        
        private final String label;
        private final int stringRes;
        private final int value;

        private RepeatType(String label, int value, int stringRes) {
            this.label = label;
            this.value = value;
            this.stringRes = stringRes;
        }

        public final int getStringRes() {
            return this.stringRes;
        }

        public final String getLabel() {
            return this.label;
        }

        public final int getValue() {
            return this.value;
        }
    }

    /**
     * Each key equals its constant's name, giving a fixed string per sort mode.
     */
    public enum SortType {
        SORT_GAP_TIME("SORT_GAP_TIME"),
        SORT_CREATE_TIME("SORT_CREATE_TIME"),
        SORT_TARGET_TIME("SORT_TARGET_TIME");
        
        private final String key;

        private SortType(String key) {
            this.key = key;
        }

        public final String getKey() {
            return this.key;
        }
    }

    /**
     * enabled is static, so every holder of instance sees the same flag. It starts false and
     * returns to false when the process restarts.
     */
    public static final class BackupFlag {
        private static boolean enabled;
        public static final BackupFlag instance = new BackupFlag();

        private BackupFlag() {
        }

        public final boolean isEnabled() {
            return enabled;
        }

        public final void setEnabled(boolean value) {
            enabled = value;
        }
    }
}
