/*
 * Lets category rows be reordered by long-press drag in a RecyclerView and reorders its category
 * list to match. getMovementFlags allows vertical drags only, with no swipe. onMove refuses drops
 * on a row of a different view type. It then walks the dragged item to its target with adjacent
 * swaps and tells the RecyclerView's adapter that the row moved. The adapter's own data is not
 * changed here, only notified.
 */
package com.meldetro.countdown.touch;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.meldetro.countdown.db.bean.Category;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.TypeIntrinsics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CategoryTouchCallback extends ItemTouchHelper.Callback {
    private List<Category> categories;

    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        Intrinsics.checkParameterIsNotNull(viewHolder, "viewHolder");
    }

    public CategoryTouchCallback(List<Category> list) {
        Intrinsics.checkParameterIsNotNull(list, "datas");
        this.categories = new ArrayList();
        // Keeps the given list itself, cast to mutable, so drag swaps and replaceCategories change
        // the caller's list.
        this.categories = TypeIntrinsics.asMutableList(list);
    }

    public final void replaceCategories(List<Category> list) {
        Intrinsics.checkParameterIsNotNull(list, "data");
        this.categories.clear();
        this.categories.addAll(list);
    }

    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        Intrinsics.checkParameterIsNotNull(recyclerView, "recyclerView");
        Intrinsics.checkParameterIsNotNull(viewHolder, "viewHolder");
        // Rows drag up and down. The swipe flags are 0, so rows cannot be swiped away and
        // onSwiped does nothing.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    public boolean isLongPressDragEnabled() {
        return true;
    }

    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        Intrinsics.checkParameterIsNotNull(recyclerView, "recyclerView");
        Intrinsics.checkParameterIsNotNull(viewHolder, "viewHolder");
        Intrinsics.checkParameterIsNotNull(target, "target");
        // Returning false refuses the drop, so the list is left unchanged.
        if (viewHolder.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        int adapterPosition = viewHolder.getAdapterPosition();
        int targetPosition = target.getAdapterPosition();
        int i;
        // Moving from 1 to 3 swaps (1,2) then (2,3): the dragged item lands at 3, and the items
        // from 2 and 3 each move up one. Moving from 3 to 1 swaps (3,2) then (2,1). Equal
        // positions swap nothing but still notify and return true.
        if (adapterPosition < targetPosition) {
            i = adapterPosition;
            while (i < targetPosition) {
                Collections.swap(this.categories, i, i + 1);
                i++;
            }
        } else if (adapterPosition >= targetPosition + 1) {
            for (i = adapterPosition; i != targetPosition; i--) {
                Collections.swap(this.categories, i, i - 1);
            }
        }
        // If the RecyclerView has no adapter, the list is still reordered but no move is
        // announced.
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
            adapter.notifyItemMoved(adapterPosition, targetPosition);
        }
        return true;
    }
}
