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

    private HashMap _$_findViewCache;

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
        ((ImageView) _$_findCachedViewById(com.meldetro.countdown.R.id.iv_return)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AppreciateActivity.this.finish();
            }
        });
        ((Button) _$_findCachedViewById(com.meldetro.countdown.R.id.share)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ShareHelper.instance.shareImageToWeChat(AppreciateActivity.this, R.drawable.wx_appreciate);
            }
        });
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
