/*
 * Shows a static FAQ page. initView gives it a localized title and a return icon that closes it,
 * and there is no data to load. Companion.start opens it from any Context. Views are fetched
 * through a per-instance cache keyed by view id.
 */
package com.meldetro.countdown.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.meldetro.countdown.base.BaseActivity;
import com.sgzjl.asd.R;

import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class FAQActivity extends BaseActivity {

    /**
     * Holds the static start helper; it is built through the marker constructor with a null
     * argument.
     */
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final void start(Context context) {
            // Rejects a null context before creating the Intent.
            Intrinsics.checkParameterIsNotNull(context, "mContext");
            context.startActivity(new Intent(context, FAQActivity.class));
        }
    }

    /**
     * Stays null until the first findViewCached call; it maps view id to View.
     */
    private HashMap viewCache;

    @Override
    public int getLayoutId() {
        return R.layout.activity_faq;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        String string = getString(R.string.FAQ);
        Intrinsics.checkExpressionValueIsNotNull(string, "getString(R.string.FAQ)");
        // setTitle is given the resource string, so the title follows the current locale.
        setTitle(string);
        ((ImageView) findViewCached(com.meldetro.countdown.R.id.iv_return)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                FAQActivity.this.finish();
            }
        });
    }

    /**
     * Looks up each id with findViewById once and reuses the stored view afterwards. A stored null
     * is not returned, so the lookup for a missing id repeats.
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
