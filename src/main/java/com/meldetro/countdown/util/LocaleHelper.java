/*
 * Switches the app's language between Simplified Chinese and English. attachLocale returns a new
 * context that carries the locale, on API 24 and above. applyLocale rewrites the existing
 * resources' configuration in place. Both map the code through toLocale, and Language holds the
 * two codes "ch" and "en".
 */
package com.meldetro.countdown.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import java.util.Locale;

public class LocaleHelper {

    /**
     * Below Android N the same context comes back unchanged, so on those versions only applyLocale
     * changes the language.
     */
    public static Context attachLocale(Context context, String language) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return createLocaleContext(context, language);
        }
        return context;
    }

    /**
     * 直接修改应用资源的语言配置
     */
    public static void applyLocale(Context context, String language) {
        // A null or empty code leaves the configuration untouched.
        if (TextUtils.isEmpty(language)) {
            return;
        }

        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale = toLocale(language);

        // setLocale exists from API 17; older versions assign the public locale field directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(locale);
        } else {
            configuration.locale = locale;
        }
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * Any code other than "en", including unknown codes, maps to Simplified Chinese. The code must
     * not be null, because equals is called on it.
     */
    public static Locale toLocale(String language) {
        Locale locale = Locale.SIMPLIFIED_CHINESE;
        if (language.equals(Language.CHINESE.getCode())) {
            locale = Locale.SIMPLIFIED_CHINESE;
        } else if (language.equals(Language.ENGLISH.getCode())) {
            locale = Locale.ENGLISH;
        }
        return locale;
    }


    @TargetApi(Build.VERSION_CODES.N)
    private static Context createLocaleContext(Context context, String language) {
        Resources resources = context.getResources();
        Locale locale = toLocale(language);

        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        // A list with a single entry replaces the whole locale list, so resource lookup uses this
        // locale alone.
        configuration.setLocales(new LocaleList(locale));
        return context.createConfigurationContext(configuration);
    }


    public enum Language {
        CHINESE("ch"),
        ENGLISH("en");

        private String code;

        Language(String code) {
            this.code = code;
        }

        public String getCode() {
            // Never returns null; a null code is replaced by an empty string.
            return code != null ? code : "";
        }
    }

}
