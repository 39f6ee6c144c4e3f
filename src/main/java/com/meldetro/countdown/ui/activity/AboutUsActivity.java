package com.meldetro.countdown.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldetro.countdown.base.BaseActivity;
import com.sgzjl.asd.R;

import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class AboutUsActivity extends BaseActivity {

    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final void start(Context context) {
            Intrinsics.checkParameterIsNotNull(context, "mContext");
            context.startActivity(new Intent(context, AboutUsActivity.class));
        }
    }

    private HashMap _$_findViewCache;

    @Override
    public int getLayoutId() {
        return R.layout.activity_about_us;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        String string = getString(R.string.about_us);
        Intrinsics.checkExpressionValueIsNotNull(string, "getString(R.string.about_us)");
        setTitle(string);
        ((ImageView) _$_findCachedViewById(com.meldetro.countdown.R.id.iv_return)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AboutUsActivity.this.finish();
            }
        });
        TextView textView = (TextView) _$_findCachedViewById(com.meldetro.countdown.R.id.tv_version);
        Intrinsics.checkExpressionValueIsNotNull(textView, "tv_version");
        textView.setText("V5.0.0");
    }

    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(i);
        this._$_findViewCache.put(Integer.valueOf(i), findViewById);
        return findViewById;
    }
}
