/*
 * Shows backup files in a RecyclerView, one row per File with its name, and passes taps to two
 * optional Kotlin function callbacks. The host registers them with setOnItemClick and
 * setOnItemMenuClick. onBindViewHolder wires the whole row and the overflow icon so that a tap
 * hands back the file's path, and a menu tap also passes the icon view and the row position. Each
 * click handler checks the raw listener field before calling its getter, because the getters throw
 * when no listener was set. A tap that comes before the host wires a listener is therefore
 * ignored.
 */
package com.meldetro.countdown.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.meldetro.countdown.base.BaseViewHolder;
import com.sgzjl.asd.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.List;

public final class BackupAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * The caller's list reference is kept as is, not copied; getItemCount and binding read it
     * directly on every call.
     */
    private List<? extends File> files;
    public Function1<? super String, Unit> onItemClick;
    public Function3<? super View, ? super String, ? super Integer, Unit> onItemMenuClick;

    public BackupAdapter(List<? extends File> list) {
        Intrinsics.checkParameterIsNotNull(list, "fileList");
        this.files = list;
    }

    /**
     * Throws UninitializedPropertyAccessException instead of returning null when nothing was set,
     * so callers must test the field first, as the click handlers do.
     */
    public final Function1<String, Unit> getOnItemClick() {
        Function1 listener = this.onItemClick;
        if (listener != null) {
            return listener;
        }
        Intrinsics.throwUninitializedPropertyAccessException("onItemClick");
        throw null;
    }

    public final Function3<View, String, Integer, Unit> getOnItemMenuClick() {
        Function3 listener = this.onItemMenuClick;
        if (listener != null) {
            return listener;
        }
        Intrinsics.throwUninitializedPropertyAccessException("onItemMenuClick");
        throw null;
    }

    public void onBindViewHolder(final BaseViewHolder baseViewHolder, final int position) {
        Intrinsics.checkParameterIsNotNull(baseViewHolder, "baseHolder");
        final File file = this.files.get(position);
        baseViewHolder.setText(R.id.tv_filename, file.getName());
        // The menu callback receives the icon view, the file path and the position captured when
        // this row was bound; that position stays fixed until the row is bound again.
        baseViewHolder.setOnClickListener(R.id.iv_more, new View.OnClickListener() {
            public final void onClick(View view) {
                if (BackupAdapter.this.onItemMenuClick != null) {
                    View menuView = baseViewHolder.findView(R.id.iv_more);
                    Function3 onItemMenuClick = BackupAdapter.this.getOnItemMenuClick();
                    Intrinsics.checkExpressionValueIsNotNull(menuView, "menuView");
                    String path = file.getPath();
                    Intrinsics.checkExpressionValueIsNotNull(path, "data.path");
                    onItemMenuClick.invoke(menuView, path, Integer.valueOf(position));
                }
            }
        });
        // A row tap passes getPath(), the full path, rather than the bare name shown in
        // tv_filename.
        baseViewHolder.setOnClickListener(R.id.layout_item, new View.OnClickListener() {
            public final void onClick(View view) {
                if (BackupAdapter.this.onItemClick != null) {
                    Function1 onItemClick = BackupAdapter.this.getOnItemClick();
                    String path = file.getPath();
                    Intrinsics.checkExpressionValueIsNotNull(path, "data.path");
                    onItemClick.invoke(path);
                }
            }
        });
    }

    /**
     * Inflated with attachToRoot false because RecyclerView attaches each row view itself.
     */
    public BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Intrinsics.checkParameterIsNotNull(viewGroup, "viewGroup");
        return new BaseViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_backups_list, viewGroup, false));
    }

    public int getItemCount() {
        return this.files.size();
    }

    public final void setOnItemClick(Function1<? super String, Unit> onClick) {
        Intrinsics.checkParameterIsNotNull(onClick, "onClick");
        this.onItemClick = onClick;
    }

    public final void setOnItemMenuClick(Function3<? super View, ? super String, ? super Integer, Unit> onClick) {
        Intrinsics.checkParameterIsNotNull(onClick, "onClick");
        this.onItemMenuClick = onClick;
    }
}
