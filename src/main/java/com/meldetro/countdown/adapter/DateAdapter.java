/*
 * Binds countdown entries (DateBean) into list rows: title, description, the formatted date, a
 * repeat label and a day count. The day count is styled by its sign. replaceDates swaps the whole
 * data set. A row tap reports the bean's id through a listener that must be set before any row is
 * tapped. Lunar dates get a prefix string and lunar formatting; all other dates use DateUtil's
 * long format.
 */
package com.meldetro.countdown.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.meldetro.countdown.DCApplication;
import com.meldetro.countdown.constants.AppConstants.RepeatType;
import com.meldetro.countdown.db.bean.DateBean;
import com.meldetro.countdown.base.BaseViewHolder;
import com.meldetro.countdown.util.DateUtil;
import com.sgzjl.asd.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class DateAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private final List<DateBean> dates = new ArrayList();
    /**
     * Unlike the other adapters, the row click calls the getter without a null check. If
     * setOnItemClickListener was never called, a tap throws UninitializedPropertyAccessException.
     */
    public Function1<? super Long, Unit> onItemClickListener;

    public final Function1<Long, Unit> getOnItemClickListener() {
        Function1 listener = this.onItemClickListener;
        if (listener != null) {
            return listener;
        }
        Intrinsics.throwUninitializedPropertyAccessException("onItemClickListener");
        throw null;
    }

    public void onBindViewHolder(BaseViewHolder baseViewHolder, int position) {
        Intrinsics.checkParameterIsNotNull(baseViewHolder, "holder");
        final DateBean dateBean = this.dates.get(position);
        baseViewHolder.setText(R.id.tv_title, dateBean.getTitle());
        baseViewHolder.setText(R.id.tv_desc, dateBean.getDesc());
        long timeMill = dateBean.getTimeMill();
        // Lunar dates show the chinese_calendar string followed by formatLunar; all others use
        // formatLongDate.
        baseViewHolder.setText(R.id.tv_time, dateBean.isLunar() ? DCApplication.instance.getContext().getString(R.string.chinese_calendar) + DateUtil.INSTANCE.formatLunar(timeMill) : DateUtil.INSTANCE.formatLongDate(timeMill));
        baseViewHolder.setOnClickListener(R.id.layout_date, new View.OnClickListener() {
            public final void onClick(View view) {
                DateAdapter.this.getOnItemClickListener().invoke(Long.valueOf(dateBean.getId()));
            }
        });
        int repeat = dateBean.getRepeat();
        // Maps the stored repeat int to RepeatType's fixed label field, not its stringRes. For
        // example, 2 gives REPEAT_MONTH's label, and any value outside 0 to 3 shows an empty
        // string.
        String label = repeat == RepeatType.REPEAT_NONE.getValue() ? RepeatType.REPEAT_NONE.getLabel() : repeat == RepeatType.REPEAT_WEEK.getValue() ? RepeatType.REPEAT_WEEK.getLabel() : repeat == RepeatType.REPEAT_MONTH.getValue() ? RepeatType.REPEAT_MONTH.getLabel() : repeat == RepeatType.REPEAT_YEAR.getValue() ? RepeatType.REPEAT_YEAR.getLabel() : "";
        baseViewHolder.setText(R.id.tv_repeat, label);
        // The sign of dayCount picks one of three styles. For −5 the row shows "5", makes tv_more
        // visible and uses app_main_color5. For 0 it shows the today string and hides both tv_more
        // and the day unit. For 7 it shows "7" with the unit, and both non-negative cases use
        // app_main_color2.
        long dayCount = dateBean.getDayCount();
        int color;
        if (dayCount < 0) {
            baseViewHolder.setText(R.id.tv_day, String.valueOf(Math.abs(dateBean.getDayCount())));
            baseViewHolder.setVisible(R.id.tv_more, true);
            baseViewHolder.setVisible(R.id.tv_text_day, true);
            View itemView = baseViewHolder.getItemView();
            Intrinsics.checkExpressionValueIsNotNull(itemView, "holder.convertView");
            color = ContextCompat.getColor(itemView.getContext(), R.color.app_main_color5);
        } else {
            if (dayCount == 0) {
                baseViewHolder.setText(R.id.tv_day, DCApplication.instance.getContext().getString(R.string.today));
                baseViewHolder.setVisible(R.id.tv_more, false);
                baseViewHolder.setVisible(R.id.tv_text_day, false);
            } else {
                baseViewHolder.setText(R.id.tv_day, String.valueOf(dateBean.getDayCount()));
                baseViewHolder.setVisible(R.id.tv_more, false);
                baseViewHolder.setVisible(R.id.tv_text_day, true);
            }
            View itemView = baseViewHolder.getItemView();
            Intrinsics.checkExpressionValueIsNotNull(itemView, "holder.convertView");
            color = ContextCompat.getColor(itemView.getContext(), R.color.app_main_color2);
        }
        // The colour is set on every bind, after the branches, so a recycled row never keeps the
        // previous row's colour.
        baseViewHolder.setTextColor(R.id.tv_day, color);
    }

    public final void replaceDates(List<DateBean> list) {
        Intrinsics.checkParameterIsNotNull(list, "data");
        this.dates.clear();
        this.dates.addAll(list);
        notifyDataSetChanged();
    }

    public BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Intrinsics.checkParameterIsNotNull(viewGroup, "viewGroup");
        return new BaseViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_main_countdown_list, viewGroup, false));
    }

    public int getItemCount() {
        return this.dates.size();
    }

    public final void setOnItemClickListener(Function1<? super Long, Unit> listener) {
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        this.onItemClickListener = listener;
    }
}
