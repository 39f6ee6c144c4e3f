/*
 * Builds the home list: an optional header at position 0 holding an auto-scrolling pager, followed
 * by one row per DateBean. addHeader inflates the header once, caches it in headView and registers
 * it in headerViews. getItemCount, getItemViewType and toDataPosition each test whether
 * headerViews is empty to decide whether position 0 is the header and date indexes shift by one.
 * onCreateViewHolder returns the cached header view for the header type and inflates a date row
 * otherwise, while onBindViewHolder binds only date rows. setHeadDates forwards to the pager
 * adapter, so it needs addHeader to have run first.
 */
package com.meldetro.countdown.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.meldetro.countdown.DCApplication;
import com.meldetro.countdown.db.bean.DateBean;
import com.meldetro.countdown.base.BaseViewHolder;
import com.meldetro.countdown.adapter.HeadPagerAdapter;
import com.meldetro.countdown.ui.custom.AutoScrollViewPager;
import com.meldetro.countdown.util.DateUtil;
import com.meldetro.countdown.util.DensityUtil;
import com.meldetro.countdown.util.LabelLocalizer;
import com.sgzjl.asd.R;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class HomeAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * Date rows use type 1. headerViewType is never assigned and stays 0, which keeps the two
     * types distinct.
     */
    private final int dateViewType = 1;
    private final List<DateBean> dates = new ArrayList();
    /**
     * Holds at most one view, because addHeader returns early when it is not empty and clears it
     * before adding.
     */
    private final List<View> headerViews = new ArrayList();
    private int headerViewType;
    public View headView;
    public HeadPagerAdapter homeHeadVpAdapter;
    private AutoScrollViewPager viewPager;

    // Shifts an adapter position past the header view, if one is shown.
    public final int toDataPosition(int position) {
        // With a header, adapter position 3 reads dates index 2; without one, positions map to
        // indexes one to one.
        return this.headerViews.size() != 0 ? position - this.headerViews.size() : position;
    }

    public void onBindViewHolder(BaseViewHolder baseViewHolder, int position) {
        String str;
        Intrinsics.checkParameterIsNotNull(baseViewHolder, "holder");
        View itemView = baseViewHolder.getItemView();
        Intrinsics.checkExpressionValueIsNotNull(itemView, "holder.convertView");
        Context context = itemView.getContext();
        // Header rows fall through with nothing bound, since their content lives in the pager.
        if (baseViewHolder.getItemViewType() == this.dateViewType) {
            DateBean dateBean = this.dates.get(toDataPosition(position));
            long timeMill = dateBean.getTimeMill();
            if (dateBean.isLunar()) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(DCApplication.instance.getContext().getString(R.string.chinese_calendar));
                stringBuilder.append(DateUtil.INSTANCE.formatLunar(timeMill));
                str = stringBuilder.toString();
            } else {
                str = DateUtil.INSTANCE.formatDate(timeMill);
            }
            baseViewHolder.setText(R.id.tv_title, dateBean.getTitle());
            baseViewHolder.setText(R.id.tv_desc, dateBean.getDesc());
            baseViewHolder.setText(R.id.tv_time, str);
            baseViewHolder.setOnClickListener(R.id.layout_date, new DateClickListener(baseViewHolder, dateBean));
            int repeat = dateBean.getRepeat();
            LabelLocalizer labelLocalizer = LabelLocalizer.instance;
            Intrinsics.checkExpressionValueIsNotNull(context, "context");
            // Unlike DateAdapter, the repeat label here goes through LabelLocalizer rather than
            // RepeatType's fixed label.
            baseViewHolder.setText(R.id.tv_repeat, labelLocalizer.localizeRepeat(context, repeat));
            // The passed text is set on every bind but is visible only in the past-date branch
            // below.
            baseViewHolder.setText(R.id.tv_more, context.getResources().getString(R.string.passed));
            long dayCount = dateBean.getDayCount();
            int color;
            // Same three-way split by sign as the plain date list. For example, −2 shows "2" plus
            // the passed text in app_main_color5, while today and future dates use
            // app_main_color3.
            if (dayCount < 0) {
                baseViewHolder.setText(R.id.tv_day, String.valueOf(Math.abs(dateBean.getDayCount())));
                baseViewHolder.setVisible(R.id.tv_more, true);
                baseViewHolder.setVisible(R.id.tv_text_day, true);
                View convertView = baseViewHolder.getItemView();
                Intrinsics.checkExpressionValueIsNotNull(convertView, "holder.convertView");
                color = ContextCompat.getColor(convertView.getContext(), R.color.app_main_color5);
            } else {
                if (dayCount == 0) {
                    baseViewHolder.setText(R.id.tv_day, context.getString(R.string.today));
                    baseViewHolder.setVisible(R.id.tv_more, false);
                    baseViewHolder.setVisible(R.id.tv_text_day, false);
                } else {
                    baseViewHolder.setText(R.id.tv_day, String.valueOf(dateBean.getDayCount()));
                    baseViewHolder.setVisible(R.id.tv_more, false);
                    baseViewHolder.setVisible(R.id.tv_text_day, true);
                }
                View convertView = baseViewHolder.getItemView();
                Intrinsics.checkExpressionValueIsNotNull(convertView, "holder.convertView");
                color = ContextCompat.getColor(convertView.getContext(), R.color.app_main_color3);
            }
            baseViewHolder.setTextColor(R.id.tv_day, color);
        }
    }

    public BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Intrinsics.checkParameterIsNotNull(viewGroup, "viewGroup");
        if (this.headerViews.size() != 0 && viewType == this.headerViewType) {
            // The same cached header view instance is handed back whenever the header type is
            // requested.
            return new BaseViewHolder(this.headerViews.get(0));
        }
        return new BaseViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_main_countdown_list, viewGroup, false));
    }

    /**
     * headView and homeHeadVpAdapter stay cached, so a later addHeader reuses them without
     * inflating again. notifyItemRemoved(0) tells RecyclerView that the first row left.
     */
    public final void clearHeader() {
        this.headerViews.clear();
        notifyItemRemoved(0);
    }

    /**
     * Throws UninitializedPropertyAccessException if addHeader has never built the pager adapter.
     */
    public final void setHeadDates(List<DateBean> list) {
        Intrinsics.checkParameterIsNotNull(list, "headDate");
        HeadPagerAdapter headPagerAdapter = this.homeHeadVpAdapter;
        if (headPagerAdapter != null) {
            headPagerAdapter.setItems(list);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("homeHeadVpAdapter");
            throw null;
        }
    }

    public final void replaceDates(List<DateBean> list) {
        Intrinsics.checkParameterIsNotNull(list, "data");
        this.dates.clear();
        this.dates.addAll(list);
        notifyDataSetChanged();
    }

    public final void addHeader(int headerViewId, Context context) {
        Intrinsics.checkParameterIsNotNull(context, "mContext");
        if (!this.headerViews.isEmpty()) {
            return;
        }
        // Inflation happens only on the first call. Inflating with a null parent leaves the view
        // without LayoutParams, so full-width RecyclerView params 190dp high are set explicitly.
        if (this.headView == null) {
            View inflate = LayoutInflater.from(context).inflate(headerViewId, null);
            Intrinsics.checkExpressionValueIsNotNull(inflate, "LayoutInflater.from(mCon…flate(headerViewID, null)");
            this.headView = inflate;
            if (inflate == null) {
                Intrinsics.throwUninitializedPropertyAccessException("headView");
                throw null;
            }
            inflate.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.instance.dpToPx(190.0f, context)));
            View view = this.headView;
            if (view == null) {
                Intrinsics.throwUninitializedPropertyAccessException("headView");
                throw null;
            }
            view = view.findViewById(R.id.viewpager);
            Intrinsics.checkExpressionValueIsNotNull(view, "headView.findViewById(R.id.viewpager)");
            this.viewPager = (AutoScrollViewPager) view;
            AutoScrollViewPager autoScrollViewPager = this.viewPager;
            if (autoScrollViewPager == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mViewPager");
                throw null;
            }
            // clipToPadding false together with 40dp left and right padding lets neighbouring
            // pages show in the padded bands on either side of the current page.
            autoScrollViewPager.getViewPager().setClipToPadding(false);
            AutoScrollViewPager autoScrollViewPager2 = this.viewPager;
            if (autoScrollViewPager2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mViewPager");
                throw null;
            }
            autoScrollViewPager2.getViewPager().setPadding(DensityUtil.instance.dpToPx(40.0f, context), 0, DensityUtil.instance.dpToPx(40.0f, context), 0);
            this.homeHeadVpAdapter = new HeadPagerAdapter(this.dates);
            autoScrollViewPager = this.viewPager;
            if (autoScrollViewPager == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mViewPager");
                throw null;
            }
            HeadPagerAdapter headPagerAdapter = this.homeHeadVpAdapter;
            if (headPagerAdapter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("homeHeadVpAdapter");
                throw null;
            }
            autoScrollViewPager.setPagerAdapter(headPagerAdapter);
        }
        this.headerViews.clear();
        List list = this.headerViews;
        View view2 = this.headView;
        if (view2 != null) {
            list.add(view2);
            // A full refresh is used because inserting the header shifts every date row down by
            // one.
            notifyDataSetChanged();
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("headView");
        throw null;
    }

    public int getItemCount() {
        if (this.headerViews.size() == 0) {
            return this.dates.size();
        }
        // For example, 4 dates with a header gives 5 rows.
        return this.dates.size() + 1;
    }

    public int getItemViewType(int position) {
        if (this.headerViews.size() == 0) {
            return this.dateViewType;
        }
        if (position == 0) {
            return this.headerViewType;
        }
        return this.dateViewType;
    }
}
