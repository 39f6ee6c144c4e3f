/*
 * Shows a screen with a title, a return icon that closes it and a share button. The share button
 * passes one fixed drawable to the ShareHelper singleton. Views are fetched through
 * findViewCached, which keeps each looked-up view in a per-instance map.
 */
package com.meldetro.countdown.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.meldetro.countdown.base.BaseActivity;
import com.meldetro.countdown.util.ShareHelper;
import com.sgzjl.asd.R;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class AppreciateActivity extends BaseActivity {

    /**
     * Created lazily by findViewCached; keys are view ids and values are the views found for them.
     */
    private HashMap viewCache;

    @Override
    public int getLayoutId() {
        return R.layout.actiivty_appreciate;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        String string = getString(R.string.admire);
        Intrinsics.checkExpressionValueIsNotNull(string, "getString(R.string.admire)");
        setTitle(string);
        ((ImageView) findViewCached(com.meldetro.countdown.R.id.iv_return)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AppreciateActivity.this.finish();
            }
        });
        ((Button) findViewCached(com.meldetro.countdown.R.id.share)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Passes this activity as the context together with a drawable resource id;
                // nothing else is read from the screen.
                ShareHelper.instance.shareImageToWeChat(AppreciateActivity.this, R.drawable.wx_appreciate);
            }
        });
    }

    /**
     * Returns the cached view for an id, or calls findViewById once and caches the result. A null
     * lookup is cached but still counts as a miss, so it is retried on each call.
     */
    public View findViewCached(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(i);
        this.viewCache.put(Integer.valueOf(i), findViewById);
        return findViewById;
    }
}
