/*
 * A LitePal model for a single anniversary or countdown date: its text, category name, repeat
 * rule, stored time, display switches and reminder settings. RemindRepository reads autoRemind to
 * skip or keep a date, repeat and isLunar to choose how the next occurrence is found, timeMill as
 * the base instant for that search, and autoRemindTime as the lead value handed to each calendar
 * event. Boolean switches default to true both in Java and in their columns, except isLunar, which
 * defaults to false.
 */
package com.meldetro.countdown.db.bean;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

public final class DateBean extends LitePalSupport {

    /**
     * Assigned by LitePal when the row is saved. A new object that has not been saved has 0 here.
     */
    private long id;

    /**
     * 标题
     */
    @Column(defaultValue = "")
    private String title = "";

    /**
     * 描述
     */
    @Column(defaultValue = "")
    private String desc = "";

    /**
     *  重复规则
     *  {@link com.meldetro.countdown.constants.AppConstants.RepeatType}
     */
    @Column(defaultValue = "0")
    private int repeat;

    /**
     * 分类名
     */
    @Column(defaultValue = "")
    private String category = "";

    /**
     * 创建时间
     */
    @Column(defaultValue = "0")
    private long createTimeMill;

    /**
     * 纪念日时间
     */
    @Column(defaultValue = "0")
    private long timeMill;

    /**
     * 这天计数
     */
    private long dayCount;

    /**
     * 置顶
     */
    @Column(defaultValue = "1")
    private boolean top = true;

    /**
     * 是否在时间轴展示
     */
    @Column(defaultValue = "1")
    private boolean timeAxis = true;

    /**
     * 桌面小部件默认显示
     */
    @Column(defaultValue = "1")
    private boolean showAppWidget = true;

    /**
     * 开启智能提醒
     */
    @Column(defaultValue = "1")
    private boolean autoRemind = true;

    /**
     * 智能提醒的时间
     */
    @Column(defaultValue = "0")
    private long autoRemindTime;

    /**
     * 农历纪念日
     */
    @Column(defaultValue = "0")
    private boolean isLunar;

    public final long getId() {
        return id;
    }

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String  title) {
        this.title = title;
    }

    public final String getDesc() {
        return desc;
    }

    public final void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Compared against AppConstants.RepeatType values. A value that matches none of the four types
     * gets no reminder in RemindRepository.remindDates.
     */
    public final int getRepeat() {
        return repeat;
    }

    public final void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public final String getCategory() {
        return category;
    }

    /**
     * Must equal a Category's name string, because dates point to their category by name.
     */
    public final void setCategory(String  category) {
        this.category = category;
    }

    public final long getCreateTimeMill() {
        return createTimeMill;
    }

    public final void setCreateTimeMill(long  createTimeMill) {
        this.createTimeMill = createTimeMill;
    }

    /**
     * The base instant from which RemindRepository computes the next weekly, monthly, yearly or
     * lunar occurrence. For REPEAT_NONE it is the reminder time itself, and only a future value is
     * used.
     */
    public final long getTimeMill() {
        return timeMill;
    }

    public final void setTimeMill(long  timeMill) {
        this.timeMill = timeMill;
    }

    public final long getDayCount() {
        return dayCount;
    }

    public final void setDayCount(long  dayCount) {
        this.dayCount = dayCount;
    }

    public final boolean getTop() {
        return top;
    }

    public final void setTop(boolean  top) {
        this.top = top;
    }

    public final boolean getTimeAxis() {
        return timeAxis;
    }

    public final void setTimeAxis(boolean  timeAxis) {
        this.timeAxis = timeAxis;
    }

    public final boolean getShowAppWidget() {
        return showAppWidget;
    }

    public final void setShowAppWidget(boolean  showAppWidget) {
        this.showAppWidget = showAppWidget;
    }

    /**
     * When this is false, RemindRepository.remindDates skips the date entirely, whatever its
     * repeat type.
     */
    public final boolean getAutoRemind() {
        return autoRemind;
    }

    public final void setAutoRemind(boolean  autoRemind) {
        this.autoRemind = autoRemind;
    }

    /**
     * Passed to the calendar event as autoRemindBefore and narrowed to int there, so values beyond
     * the int range lose their high bits.
     */
    public final long getAutoRemindTime() {
        return autoRemindTime;
    }

    public final void setAutoRemindTime(long  autoRemindTime) {
        this.autoRemindTime = autoRemindTime;
    }

    /**
     * Only consulted for monthly and yearly repeats, where it switches to adding each lunar
     * occurrence up to the year's end as a separate event.
     */
    public final boolean isLunar() {
        return isLunar;
    }

    public final void setLunar(boolean  isLunar) {
        this.isLunar = isLunar;
    }


}
