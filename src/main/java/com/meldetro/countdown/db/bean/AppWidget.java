/*
 * A LitePal model that pairs a home-screen widget id with a dateId, both stored as longs.
 */
package com.meldetro.countdown.db.bean;

import org.litepal.crud.LitePalSupport;

public final class AppWidget extends LitePalSupport{

    private long id;

    private long appWidgetId;

    private long dateId;

    public final long getId() {
        return id;
    }

    public final long getAppWidgetId() {
        return appWidgetId;
    }

    public final void setAppWidgetId(long  appWidgetId) {
        this.appWidgetId = appWidgetId;
    }

    public final long getDateId() {
        return dateId;
    }

    public final void setDateId(long  dateId) {
        this.dateId = dateId;
    }

}
