/*
 * Keeps a Timer ticking once per second and calls WidgetUpdater.refreshAll once the clock reaches
 * a stored target time. The inner task sets refreshTime lazily to the value DateUtil.getEndOfDay
 * returns for the current moment. It compares whole seconds against that target, and once the
 * target is reached it resets refreshTime to 0 so the next tick computes a fresh target. On API 26
 * and above, onCreate promotes the service to the foreground before the timer starts, and
 * onDestroy cancels the timer.
 */
package com.meldetro.countdown.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.meldetro.countdown.ToastUtil;
import com.meldetro.countdown.util.DateUtil;
import com.meldetro.countdown.util.WidgetUpdater;
import com.sgzjl.asd.R;

import java.util.Timer;
import java.util.TimerTask;

public final class DateAutoSortWidgetService extends Service {

    /**
     * Target time in the same units as DateUtil.now(); 0 means not yet computed, and the refresh
     * task fills it in on its next tick.
     */
    private long refreshTime;

    private Timer timer;

    public final long getRefreshTime() {
        return refreshTime;
    }

    public final void setRefreshTime(long time) {
        refreshTime = time;
    }

    public IBinder onBind(Intent intent) {
        return null;
    }


    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 a started service must call startForeground soon after starting, with a
            // notification that has a channel and an icon; notification id is 1.
            NotificationChannel channel = new NotificationChannel("widget", getString(R.string.app_name), NotificationManager.IMPORTANCE_MIN);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
            startForeground(1, new Notification.Builder(this, "widget").setSmallIcon(android.R.drawable.stat_notify_sync).build());
        }
        timer = new Timer();
        // The first run is immediate (delay 0), then one runs every 1000 ms on the Timer's own
        // background thread, not on the main thread.
        timer.schedule(new WidgetRefreshTask(), 0, 1000);
    }

    public void onDestroy() {
        // Cancelling stops future ticks and ends the Timer thread, which would otherwise keep
        // running after the service is destroyed.
        timer.cancel();
        super.onDestroy();
    }


    public final class WidgetRefreshTask extends TimerTask {

        public void run() {
            ToastUtil.log("TimerWidgetTask : running");

            long now = DateUtil.INSTANCE.now();
            if (getRefreshTime() == 0) {
                setRefreshTime(DateUtil.INSTANCE.getEndOfDay(now));
            }
            // 到达目标时刻（按秒比较）或已过时才刷新小部件，漏掉那一秒也会刷新
            if (now / 1000 < getRefreshTime() / 1000) {
                return;
            }
            // Resetting to 0 makes the next tick recompute the target from the new current time;
            // without it the refresh would repeat on every tick after the target.
            setRefreshTime(0);
            WidgetUpdater.instance.refreshAll();
        }
    }
}
