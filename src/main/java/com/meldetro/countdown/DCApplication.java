/*
 * Sets up process-wide state in onCreate, in a fixed order: the LitePal database, the stored
 * language and its locale, default categories, a due automatic backup and the yearly reminder
 * check. Only then does it start the widget service and install the upgrade hook. Database setup
 * comes first because the later steps read or write stored categories, dates and settings. The
 * static instance lets code without a Context reach the application, and the upgrade listener uses
 * it to open UpgradeActivity.
 */
package com.meldetro.countdown;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.meldetro.countdown.data.CountdownRepository;
import com.meldetro.countdown.reminder.RemindRepository;
import com.meldetro.countdown.service.DateAutoSortWidgetService;
import com.meldetro.countdown.ui.activity.UpgradeActivity;
import com.meldetro.countdown.util.DataBackup;
import com.meldetro.countdown.util.LabelLocalizer;
import com.meldetro.countdown.util.LanguagePreference;
import com.meldetro.countdown.util.LocaleHelper;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;
import com.tencent.bugly.beta.upgrade.UpgradeListener;

import org.litepal.LitePal;

public final class DCApplication extends Application {
    public static DCApplication instance;

    public Context getContext() {
        return this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else so later code and the upgrade listener below can use instance.
        instance = this;
        LitePal.initialize(this);
        LanguagePreference.Companion.initialize(this);
        // The locale comes from a Chinese-or-not check, so only Chinese or English is ever applied
        // here.
        LocaleHelper.applyLocale(this, (LabelLocalizer.instance.isChineseLanguage() ? LocaleHelper.Language.CHINESE : LocaleHelper.Language.ENGLISH).getCode());
        CountdownRepository.instance.initDefaultCategories(this);
        DataBackup.instance.autoBackupIfDue();
        RemindRepository.INSTANCE.checkYearChanged();
        // The service calls startForeground from API 26, which is the contract of a foreground start.
        ContextCompat.startForegroundService(this, new Intent(this, DateAutoSortWidgetService.class));
        // Upgrade dialogs are shown by UpgradeActivity, so the listener must be set before init.
        Beta.upgradeListener = new UpgradeListener() {
            @Override
            public void onUpgrade(int ret, UpgradeInfo upgradeInfo, boolean isManual, boolean isSilence) {
                // Only a non-null upgradeInfo opens the upgrade screen; any other callback does
                // nothing.
                if (upgradeInfo != null) {
                    Intent intent = new Intent(instance, UpgradeActivity.class);
                    // Starting an activity from the application context, outside any activity,
                    // requires NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    instance.startActivity(intent);
                }
            }
        };
        Bugly.init(this, "YOUR_BUGLY_APP_ID", false);
    }
}
