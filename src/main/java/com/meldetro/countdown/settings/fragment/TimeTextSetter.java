package com.meldetro.countdown.settings.fragment;

import android.widget.TextView;

import com.meldetro.countdown.util.DateUtil;

import d.o.c.l;
import d.o.d.j;

/**
 * Callback that writes a picked time, formatted with DateUtil.formatDate, into the given TextView.
 */
final class TimeTextSetter extends j implements l<Long, d.l> {

    TimeTextSetter(TextView textView) {
        super(1);
        this.$textView = textView;
    }

    public final void setTimeText(long it) {
        $textView.setText(DateUtil.INSTANCE.formatDate(it));
    }

    @Override
    public d.l e(Long time) {
        setTimeText(time);
        return d.l.a;
    }

    final TextView $textView;
}
