/*
 * Opens DateCreateActivity for one DateBean when HomeAdapter's row is tapped; a new instance is
 * attached on each bind.
 */
package com.meldetro.countdown.adapter;

import android.content.Context;
import android.view.View;

import com.meldetro.countdown.db.bean.DateBean;
import com.meldetro.countdown.base.BaseViewHolder;
import com.meldetro.countdown.ui.activity.DateCreateActivity;

import kotlin.jvm.internal.Intrinsics;

final class DateClickListener implements View.OnClickListener {
    final BaseViewHolder holder;
    final DateBean bean;

    DateClickListener(BaseViewHolder baseViewHolder, DateBean dateBean) {
        this.holder = baseViewHolder;
        this.bean = dateBean;
    }

    /**
     * Takes the context from the row's item view at tap time, then passes true and the bean's id
     * to the launcher.
     */
    public final void onClick(View view) {
        DateCreateActivity.Launcher launcher = DateCreateActivity.Launcher;
        View itemView = this.holder.getItemView();
        Intrinsics.checkExpressionValueIsNotNull(itemView, "holder.convertView");
        Context context = itemView.getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "holder.convertView.context");
        launcher.start(context, true, this.bean.getId());
    }
}
