package com.meldetro.countdown.util;

import android.content.Context;

import com.meldetro.countdown.AppConfig;
import com.meldetro.countdown.constants.AppConstants;
import com.meldetro.countdown.data.CountdownRepository;
import com.sgzjl.asd.R;

public final class LabelLocalizer {
    static final d.q.g[] $$delegatedProperties;
    public static final LabelLocalizer instance;

    private LabelLocalizer() {
    }

    public final String localizeCategory(Context context, String category) {
        return d.o.d.i.a(category, CountdownRepository.instance.getDefaultCategoryNames()[0])
                ? context.getResources().getString(R.string.default_category)
                : d.o.d.i.a(category, CountdownRepository.instance.getDefaultCategoryNames()[1])
                ? context.getResources().getString(R.string.anniversary)
                : d.o.d.i.a(category, CountdownRepository.instance.getDefaultCategoryNames()[2])
                ? context.getResources().getString(R.string.birthday)
                : d.o.d.i.a(category, CountdownRepository.instance.getDefaultCategoryNames()[3])
                ? context.getResources().getString(R.string.job)
                : d.o.d.i.a(category, CountdownRepository.instance.getDefaultCategoryNames()[4])
                ? context.getResources().getString(R.string.daily_life) : category;
    }

    public final boolean isChineseLanguage() {
        return d.o.d.i.a((String) new LanguagePreference("LANGUAGE", (!AppConfig.instance.isChinese() ? LocaleHelper.Language.CHINESE : LocaleHelper.Language.ENGLISH).getCode())
                .getValue(null, $$delegatedProperties[0]), LocaleHelper.Language.CHINESE.getCode());
    }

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
        d.o.d.o v0 = new d.o.d.o(d.o.d.q.a(LabelLocalizer.class), "language", "<v#0>");
        d.o.d.q.c(v0);
        $$delegatedProperties = new d.q.g[]{v0};
        instance = new LabelLocalizer();
    }
}
