package com.meldetro.countdown.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.meldetro.countdown.base.activity.BaseActivity;
import com.meldetro.countdown.util.ShareHelper;
import com.sgzjl.asd.R;

import d.o.d.i;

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
        i.b(string, "getString(R.string.admire)");
        setTitleText(string);
        ((ImageView) _$_findCachedViewById(com.meldetro.countdown.R.id.iv_return)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AppreciateActivity.this.finish();
            }
        });
        ((Button) _$_findCachedViewById(com.meldetro.countdown.R.id.share)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ShareHelper.INSTANCE.shareImage(AppreciateActivity.this, R.drawable.wx_appreciate);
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
