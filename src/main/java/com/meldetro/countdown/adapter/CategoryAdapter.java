/*
 * Lists categories in a RecyclerView and reports taps on a row or on its menu icon through two
 * optional callbacks. replaceCategories copies incoming data into the adapter's own list and
 * rebinds everything. Binding shows a localized name but hands the raw stored name to the click
 * callback. The menu icon is hidden for the category with id 1, so that row can never reach the
 * menu callback. Each listener is null-checked before its throwing getter runs, so taps before
 * wiring are ignored.
 */
package com.meldetro.countdown.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.meldetro.countdown.db.bean.Category;
import com.meldetro.countdown.base.BaseViewHolder;
import com.meldetro.countdown.util.LabelLocalizer;
import com.sgzjl.asd.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class CategoryAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * Owned by the adapter; because replaceCategories copies into it, later edits to the caller's
     * list don't appear until the next replace.
     */
    private final List<Category> categories = new ArrayList();
    public Function1<? super String, Unit> onClickListener;
    public Function2<? super View, ? super Category, Unit> onItemMenuClickListener;

    public final Function1<String, Unit> getOnClickListener() {
        Function1 listener = this.onClickListener;
        if (listener != null) {
            return listener;
        }
        Intrinsics.throwUninitializedPropertyAccessException("onClick");
        throw null;
    }

    public final Function2<View, Category, Unit> getOnItemMenuClickListener() {
        Function2 listener = this.onItemMenuClickListener;
        if (listener != null) {
            return listener;
        }
        Intrinsics.throwUninitializedPropertyAccessException("onItemMenuClick");
        throw null;
    }

    public void onBindViewHolder(final BaseViewHolder baseViewHolder, int position) {
        Intrinsics.checkParameterIsNotNull(baseViewHolder, "baseHolder");
        final Category category = this.categories.get(position);
        String name = category.getName();
        // Only the category whose id is 1 hides its menu icon; every other id shows it.
        baseViewHolder.setVisible(R.id.iv_category_menu, category.getId() != 1);
        LabelLocalizer labelLocalizer = LabelLocalizer.instance;
        View itemView = baseViewHolder.getItemView();
        Intrinsics.checkExpressionValueIsNotNull(itemView, "baseHolder.convertView");
        Context context = itemView.getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "baseHolder.convertView.context");
        // The displayed text goes through LabelLocalizer with the row's own context, while the row
        // click below still passes the unlocalized getName().
        baseViewHolder.setText(R.id.tv_category_name, labelLocalizer.localizeCategory(context, name));
        baseViewHolder.setOnClickListener(R.id.layout_category, new View.OnClickListener() {
            public final void onClick(View view) {
                if (CategoryAdapter.this.onClickListener != null) {
                    CategoryAdapter.this.getOnClickListener().invoke(category.getName());
                }
            }
        });
        // The menu callback receives the icon view together with the whole Category object, not
        // just its name.
        baseViewHolder.setOnClickListener(R.id.iv_category_menu, new View.OnClickListener() {
            public final void onClick(View view) {
                if (CategoryAdapter.this.onItemMenuClickListener != null) {
                    View menuView = baseViewHolder.findView(R.id.iv_category_menu);
                    Function2 onItemMenuClickListener = CategoryAdapter.this.getOnItemMenuClickListener();
                    Intrinsics.checkExpressionValueIsNotNull(menuView, "menuView");
                    onItemMenuClickListener.invoke(menuView, category);
                }
            }
        });
    }

    /**
     * Clear, then addAll, then notifyDataSetChanged, so every visible row is rebound in one pass
     * with no per-item change animations.
     */
    public final void replaceCategories(List<Category> list) {
        Intrinsics.checkParameterIsNotNull(list, "data");
        this.categories.clear();
        this.categories.addAll(list);
        notifyDataSetChanged();
    }

    public BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Intrinsics.checkParameterIsNotNull(viewGroup, "viewGroup");
        return new BaseViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_category_list, viewGroup, false));
    }

    public int getItemCount() {
        return this.categories.size();
    }

    public final void setOnClickListener(Function1<? super String, Unit> onClick) {
        Intrinsics.checkParameterIsNotNull(onClick, "onClick");
        this.onClickListener = onClick;
    }

    public final void setOnItemMenuClickListener(Function2<? super View, ? super Category, Unit> onClick) {
        Intrinsics.checkParameterIsNotNull(onClick, "onClick");
        this.onItemMenuClickListener = onClick;
    }
}
