/*
 * Lets the user pick Simplified Chinese (index 0) or English (index 1) and apply the choice.
 * initView reads the current language from LabelLocalizer into both initialLanguage and
 * selectedLanguage and ticks the matching row. Tapping a row only moves the tick and the
 * selection. The finish text in the title bar commits: if the selection differs from the starting
 * one, persistLanguage saves the code and applies the locale, and the app restarts from
 * SplashActivity in a cleared task; otherwise the screen simply closes.
 */
package com.meldetro.countdown.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldetro.countdown.AppConfig;
import com.meldetro.countdown.base.BaseActivity;
import com.meldetro.countdown.util.LabelLocalizer;
import com.meldetro.countdown.util.LanguagePreference;
import com.meldetro.countdown.util.LocaleHelper;
import com.sgzjl.asd.R;

import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class LanguageActivity extends BaseActivity {
    /**
     * Holds one Kotlin property reference describing languageSP. persistLanguage passes slot 0 to
     * languagePref.setValue as the property being written.
     */
    static final KProperty[] PROPERTIES;

    static {
        KProperty[] properties = new KProperty[1];
        PropertyReference1Impl languageProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(LanguageActivity.class), "languageSP", "getLanguageSP()Ljava/lang/String;");
        Reflection.property1(languageProperty);
        properties[0] = languageProperty;
        PROPERTIES = properties;
    }

    public static final Companion Companion = new Companion(null);
    /**
     * Language index that was active when the screen opened: -1 before initView, 0 for Chinese, 1
     * for English.
     */
    private int initialLanguage = -1;
    /**
     * Preference stored under key "LANGUAGE". Its default code is Chinese when AppConfig reports
     * Chinese and English otherwise.
     */
    private final LanguagePreference languagePref = new LanguagePreference("LANGUAGE", (AppConfig.Companion.isChinese() ? LocaleHelper.Language.CHINESE : LocaleHelper.Language.ENGLISH).getCode());
    /**
     * Index the user has currently ticked; it is compared with initialLanguage when the finish
     * text is pressed.
     */
    private int selectedLanguage = -1;
    /**
     * Per-instance map from view id to View, filled by findViewCached.
     */
    private HashMap viewCache;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final void start(Context context) {
            Intrinsics.checkParameterIsNotNull(context, "mContext");
            context.startActivity(new Intent(context, LanguageActivity.class));
        }
    }

    /**
     * Both ticks are hidden first, so at most one is visible afterwards. An index other than 0 or
     * 1 returns after hiding, which leaves no tick shown.
     */
    private final void showLanguageIcon(int language) {
        ImageView imageView;
        String str;
        hideLanguageIcons();
        if (language != 0) {
            if (language == 1) {
                imageView = (ImageView) findViewCached(com.meldetro.countdown.R.id.iv_english);
                str = "iv_english";
            } else {
                return;
            }
        } else {
            imageView = (ImageView) findViewCached(com.meldetro.countdown.R.id.iv_simplified);
            str = "iv_simplified";
        }
        Intrinsics.checkExpressionValueIsNotNull(imageView, str);
        imageView.setVisibility(View.VISIBLE);
    }

    private final void hideLanguageIcons() {
        ImageView imageView = (ImageView) findViewCached(com.meldetro.countdown.R.id.iv_simplified);
        Intrinsics.checkExpressionValueIsNotNull(imageView, "iv_simplified");
        imageView.setVisibility(View.GONE);
        ImageView imageView2 = (ImageView) findViewCached(com.meldetro.countdown.R.id.iv_english);
        Intrinsics.checkExpressionValueIsNotNull(imageView2, "iv_english");
        imageView2.setVisibility(View.GONE);
    }

    /**
     * Stores the code in the preference first and then applies the same code to the application
     * context through LocaleHelper, so the saved and applied languages match.
     */
    private final void persistLanguage(String languageCode) {
        this.languagePref.setValue(this, PROPERTIES[0], languageCode);
        LocaleHelper.applyLocale(getApplicationContext(), languageCode);
    }

    @Override
    public int getLayoutId() {
        return R.layout.actiivty_language;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        String string = getString(R.string.language);
        Intrinsics.checkExpressionValueIsNotNull(string, "getString(R.string.language)");
        setTitle(string);
        ((ImageView) findViewCached(com.meldetro.countdown.R.id.iv_return)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                LanguageActivity.this.finish();
            }
        });
        // The second title text is made visible and labelled with the finish string. It acts as
        // the commit button set up below.
        TextView textView = (TextView) findViewCached(com.meldetro.countdown.R.id.tv_title2);
        Intrinsics.checkExpressionValueIsNotNull(textView, "tv_title2");
        textView.setVisibility(View.VISIBLE);
        TextView textView2 = (TextView) findViewCached(com.meldetro.countdown.R.id.tv_title2);
        Intrinsics.checkExpressionValueIsNotNull(textView2, "tv_title2");
        textView2.setText(getString(R.string.finish));
        // Starts at 0 and becomes 1 only when LabelLocalizer reports a non-Chinese language. For
        // example, an English UI gives 1, so iv_english is ticked and both indices start at 1.
        int i = 0;
        if (!LabelLocalizer.instance.isChineseLanguage()) {
            i = 1;
        }
        this.initialLanguage = i;
        this.selectedLanguage = i;
        showLanguageIcon(i);
        ((LinearLayout) findViewCached(com.meldetro.countdown.R.id.layout_simplified)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Only the tick and the selection change here; nothing is saved until the finish
                // text is pressed.
                LanguageActivity.this.showLanguageIcon(0);
                LanguageActivity.this.selectedLanguage = 0;
            }
        });
        ((LinearLayout) findViewCached(com.meldetro.countdown.R.id.layout_english)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Same as the Chinese row but for index 1; the choice is still not persisted.
                LanguageActivity.this.showLanguageIcon(1);
                LanguageActivity.this.selectedLanguage = 1;
            }
        });
        ((TextView) findViewCached(com.meldetro.countdown.R.id.tv_title2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Example: the screen opened in English (1) and the user tapped the Chinese row
                // (0), so the indices differ and the Chinese code is saved and applied before the
                // restart. If the user tapped back to English, the indices are equal and the
                // screen just finishes.
                if (LanguageActivity.this.initialLanguage != LanguageActivity.this.selectedLanguage) {
                    int selected = LanguageActivity.this.selectedLanguage;
                    if (selected != 0) {
                        if (selected == 1) {
                            String language = LocaleHelper.Language.ENGLISH.getCode();
                            Intrinsics.checkExpressionValueIsNotNull(language, "LocaleHelper.Language.ENGLISH.code");
                            LanguageActivity.this.persistLanguage(language);
                        }
                    } else {
                        String language = LocaleHelper.Language.CHINESE.getCode();
                        Intrinsics.checkExpressionValueIsNotNull(language, "LocaleHelper.Language.CHINESE.code");
                        LanguageActivity.this.persistLanguage(language);
                    }
                    // Restart from the splash screen in a fresh task so the new language applies everywhere
                    Intent intent = new Intent(LanguageActivity.this, SplashActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    LanguageActivity.this.startActivity(intent);
                } else {
                    LanguageActivity.this.finish();
                }
            }
        });
    }

    /**
     * Calls findViewById once per id and returns the stored view afterwards. A null result is
     * stored but does not count as a hit, so it is looked up again.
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
