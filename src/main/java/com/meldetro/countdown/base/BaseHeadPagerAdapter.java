/*
 * Base pager adapter that keeps its pages' data in one list and tells an optional listener the new
 * page count whenever that list is replaced.
 */
package com.meldetro.countdown.base;

import androidx.viewpager.widget.PagerAdapter;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseHeadPagerAdapter extends PagerAdapter {

    private List<Object> items = new ArrayList<>();
    private PageSelectListener listener;

    public final List<Object> getItems() {
        // Returns the live list, not a copy, so changes made through it do not call
        // notifyDataSetChanged.
        return items;
    }

    public interface PageSelectListener {
        void onDataUpdated(int maxPageCount);
    }

    public abstract int getPageCount();

    public final void setItems(List<? extends Object> infos) {
        Intrinsics.checkParameterIsNotNull(infos, "infos");
        // Clears and refills in place so the list from getItems stays the same object; the
        // listener is told only after the pager has been notified.
        items.clear();
        items.addAll(infos);
        notifyDataSetChanged();
        PageSelectListener listener = this.listener;
        if (listener != null) {
            listener.onDataUpdated(this.items.size());
        }
    }

    public final void setOnDataUpdateListener(PageSelectListener onDataUpdateListener) {
        Intrinsics.checkParameterIsNotNull(onDataUpdateListener, "onDataUpdateListener");
        listener = onDataUpdateListener;
    }
}
