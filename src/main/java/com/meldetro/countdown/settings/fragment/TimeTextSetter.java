/*
 * Callback for the calendar dialog that formats a picked time and writes it into a given text
 * view.
 */
package com.meldetro.countdown.settings.fragment;

import android.widget.TextView;

import com.meldetro.countdown.util.DateUtil;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class TimeTextSetter extends Lambda<Unit> implements Function1<Long, Unit> {

    TimeTextSetter(TextView textView) {
        super(1);
        this.textView = textView;
    }

    public final void setTimeText(long it) {
        textView.setText(DateUtil.INSTANCE.formatDate(it));
    }

    @Override
    public Unit invoke(Long time) {
        // The boxed Long is unboxed into setTimeText, and Unit is returned as the required result
        // of a Kotlin one-argument function.
        setTimeText(time);
        return Unit.INSTANCE;
    }

    final TextView textView;
}
