/*
 * Maps stored category names and repeat codes to localized display strings, and reports whether
 * the saved language is Chinese. The language check reads a LanguagePreference stored under the
 * key "LANGUAGE" through a Kotlin property reference. The static initializer builds that reference
 * before it creates instance.
 */
package com.meldetro.countdown.util;

import android.content.Context;

import com.meldetro.countdown.AppConfig;
import com.meldetro.countdown.constants.AppConstants;
import com.meldetro.countdown.data.CountdownRepository;
import com.sgzjl.asd.R;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference0Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class LabelLocalizer {
    /**
     * Holds the single property reference for the "language" delegate; isChineseLanguage passes
     * element 0 to getValue.
     */
    static final KProperty[] $$delegatedProperties;
    public static final LabelLocalizer instance;

    private LabelLocalizer() {
    }

    /**
     * Compares the name with the five default category names at indexes 0 to 4, in order. A match
     * returns the resource string for that slot. Any other name, such as a user-created category,
     * is returned as it is.
     */
    public final String localizeCategory(Context context, String category) {
        return Intrinsics.areEqual(category, CountdownRepository.instance.getDefaultCategoryNames()[0])
                ? context.getResources().getString(R.string.default_category)
                : Intrinsics.areEqual(category, CountdownRepository.instance.getDefaultCategoryNames()[1])
                ? context.getResources().getString(R.string.anniversary)
                : Intrinsics.areEqual(category, CountdownRepository.instance.getDefaultCategoryNames()[2])
                ? context.getResources().getString(R.string.birthday)
                : Intrinsics.areEqual(category, CountdownRepository.instance.getDefaultCategoryNames()[3])
                ? context.getResources().getString(R.string.job)
                : Intrinsics.areEqual(category, CountdownRepository.instance.getDefaultCategoryNames()[4])
                ? context.getResources().getString(R.string.daily_life) : category;
    }

    /**
     * If no language was saved, the default follows AppConfig.isChinese and is either "ch" or
     * "en". The result is true only when the stored code equals "ch".
     */
    public final boolean isChineseLanguage() {
        return Intrinsics.areEqual((String) new LanguagePreference("LANGUAGE", (AppConfig.Companion.isChinese() ? LocaleHelper.Language.CHINESE : LocaleHelper.Language.ENGLISH).getCode())
                .getValue(null, $$delegatedProperties[0]), LocaleHelper.Language.CHINESE.getCode());
    }

    /**
     * A repeat code outside the four known types gives an empty string.
     */
    public final String localizeRepeat(Context context, int repeat) {
        return repeat == AppConstants.RepeatType.REPEAT_NONE.getValue()
                ? context.getResources().getString(R.string.no_repeat)
                : repeat == AppConstants.RepeatType.REPEAT_WEEK.getValue()
                ? context.getResources().getString(R.string.repeat_every_week)
                : repeat == AppConstants.RepeatType.REPEAT_MONTH.getValue()
                ? context.getResources().getString(R.string.repeat_every_month)
                : repeat == AppConstants.RepeatType.REPEAT_YEAR.getValue()
                ? context.getResources().getString(R.string.repeat_every_year)
                : "";
    }

    static {
        // Fills $$delegatedProperties before instance is constructed, so the reference exists
        // before any method can use it.
        PropertyReference0Impl v0 = new PropertyReference0Impl(Reflection.getOrCreateKotlinClass(LabelLocalizer.class), "language", "<v#0>");
        Reflection.property0(v0);
        $$delegatedProperties = new KProperty[]{v0};
        instance = new LabelLocalizer();
    }
}
