/*
 * Base for the app's activities. It applies the stored language to the context before creation,
 * sets a light status bar, inflates the subclass layout, and then runs the subclass setup hooks in
 * a fixed order. It also wires a toolbar with a back arrow and reports resume and pause to the
 * analytics agent. The language is read through a delegated preference whose property metadata
 * sits in a static array.
 */
package com.meldetro.countdown.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.meldetro.countdown.AppConfig;
import com.meldetro.countdown.util.LanguagePreference;
import com.meldetro.countdown.util.LocaleHelper;
import com.meldetro.countdown.util.StatusBarUtil;
import com.sgzjl.asd.R;
import com.umeng.analytics.MobclickAgent;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * The preference backs the language setting under the key LANGUAGE; its default is the Chinese
     * or English code, chosen by AppConfig.
     */
    private final LanguagePreference languagePref =
            new LanguagePreference("LANGUAGE", AppConfig.Companion.isChinese() ?
                    LocaleHelper.Language.CHINESE.getCode() : LocaleHelper.Language.ENGLISH.getCode());

    private String getLanguage() {
        // Reads through the delegate, passing the property reference built in the static block.
        return (String) languagePref.getValue(this, $$delegatedProperties[0]);
    }

    public abstract int getLayoutId();

    public abstract void initView();

    public abstract void initData();

    public final void setupToolbar(Toolbar toolbar, String title) {
        Intrinsics.checkParameterIsNotNull(toolbar, "toolbar");
        Intrinsics.checkParameterIsNotNull(title, "title");
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // The navigation arrow acts like the system back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onBackPressed();

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置亮色状态栏
        StatusBarUtil.setLightStatusBar(this);
        // The layout must be set before initView so subclasses can find their views; initData then
        // runs on views that are already set up.
        setContentView(getLayoutId());
        initView();
        initData();
    }

    @Override
    protected void attachBaseContext(Context context) {
        // Runs before onCreate, so wrapping the base context here makes resources loaded by this
        // activity use the stored language.
        super.attachBaseContext(LocaleHelper.attachLocale(context, getLanguage()));
    }

    public final void setTitle(String title) {
        Intrinsics.checkParameterIsNotNull(title, "title");
        // Needs a view with id tv_title in the current layout; if that view is missing, the null
        // check throws.
        View view = findViewById(R.id.tv_title);
        Intrinsics.checkExpressionValueIsNotNull(view, "findViewById<TextView>(R.id.tv_title)");
        ((TextView) view).setText(title);
    }

    static final KProperty[] $$delegatedProperties;

    static {
        KProperty[] properties = new KProperty[1];
        // Builds the metadata for the delegated language property, which getLanguage reads as
        // index 0.
        PropertyReference1Impl property = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(BaseActivity.class), "language", "getLanguage()Ljava/lang/String;");
        Reflection.property1(property);
        properties[0] = property;
        $$delegatedProperties = properties;
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
