/*
 * A persisted settings record (a LitePal model) that holds the main list's sort order and chosen
 * category name, the password-protection flags, the auto-backup switch and its time value, and the
 * global auto-remind switch. The @Column defaults fill the database columns, while the Java
 * initialisers and the constructor set the values that a newly built object starts with. Building
 * an instance reads a string resource through DCApplication.instance, so that instance must
 * already exist.
 */
package com.meldetro.countdown.db.bean;

import com.meldetro.countdown.DCApplication;
import com.sgzjl.asd.R;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

public final class AppConfigBean extends LitePalSupport{

    /**
     * Filled in by LitePal when the row is saved or loaded. No setter exists, so callers only read
     * it.
     */
    private long id;

    private String appVersion = "";

    /**
     * The column default and the Java initialiser differ, so a new object starts with "" until a
     * value is set or the row is loaded.
     */
    @Column(defaultValue = "SORT_CREATE_TIME")
    private String mainSortOrder = "";

    @Column(defaultValue = "全部分类")
    private String mainChooseCategoryName;

    @Column(defaultValue = "0")
    private boolean passwordProtectPermission;

    @Column(defaultValue = "0")
    private boolean passwordProtectEnable;

    /**
     * Primitive booleans start as false. The constructor sets this field and autoRemindEnable to
     * true so that new objects match their column default of "1".
     */
    @Column(defaultValue = "1")
    private boolean autoBackups;

    @Column(defaultValue = "0")
    private long autoBackupsTimeMill;

    @Column(defaultValue = "1")
    private boolean autoRemindEnable;

    public final long getId() {
        return id;
    }

    public final String getAppVersion() {
        return appVersion;
    }

    public final void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public AppConfigBean() {
        // The default category name comes from the localized all_category resource, so it follows
        // the app language at the time the object is built.
        String allCategory = DCApplication.instance.getContext().getResources().getString(R.string.all_category);
        mainChooseCategoryName = allCategory;
        autoBackups = true;
        autoRemindEnable = true;
    }

    public final String getMainSortOrder() {
        return mainSortOrder;
    }

    public final void setMainSortOrder(String mainSortOrder) {
        this.mainSortOrder = mainSortOrder;
    }

    public final String getMainChooseCategoryName() {
        return mainChooseCategoryName;
    }

    public final void setMainChooseCategoryName(String mainChooseCategoryName) {
        this.mainChooseCategoryName = mainChooseCategoryName;
    }

    public final boolean getPasswordProtectPermission() {
        return passwordProtectPermission;
    }

    public final void setPasswordProtectPermission(boolean  passwordProtectPermission) {
        this.passwordProtectPermission = passwordProtectPermission;
    }

    public final boolean getPasswordProtectEnable() {
        return passwordProtectEnable;
    }

    public final void setPasswordProtectEnable(boolean  passwordProtectEnable) {
        this.passwordProtectEnable = passwordProtectEnable;
    }

    public final boolean getAutoBackups() {
        return autoBackups;
    }

    public final void setAutoBackups(boolean  autoBackups) {
        this.autoBackups = autoBackups;
    }

    public final long getAutoBackupsTimeMill() {
        return autoBackupsTimeMill;
    }

    public final void setAutoBackupsTimeMill(long  autoBackupsTimeMill) {
        this.autoBackupsTimeMill = autoBackupsTimeMill;
    }

    public final boolean getAutoRemindEnable() {
        return autoRemindEnable;
    }

    public final void setAutoRemindEnable(boolean  autoRemindEnable) {
        this.autoRemindEnable = autoRemindEnable;
    }
}
