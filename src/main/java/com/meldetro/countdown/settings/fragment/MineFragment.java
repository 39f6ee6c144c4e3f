/*
 * Date calculator screen in two parts: the day count between a start and an end date, and the
 * dates a typed number of days before and after a chosen date. One shared text watcher on all four
 * inputs reruns updateDays on each edit. Dates picked in the calendar dialog are written back into
 * the text views, which fires that same watcher. Views come from a per-fragment cache that is
 * emptied when the view is destroyed.
 */
package com.meldetro.countdown.settings.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.meldetro.countdown.base.BaseSettingsFragment;
import com.meldetro.countdown.ui.custom.CalendarPickerDialog;
import com.meldetro.countdown.util.DateUtil;
import com.sgzjl.asd.R;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class MineFragment extends BaseSettingsFragment
        implements View.OnClickListener{

    /**
     * Maps view ids to views found in the current fragment view; it is cleared in unbindViews so
     * views from a destroyed layout are not returned after the view is recreated.
     */
    private HashMap viewCache;

    private final TextWatcher timeWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            Intrinsics.checkParameterIsNotNull(s, "s");
            String text = s.toString();
            // A lone 0 is cleared, so the first digit typed cannot be 0; clearing edits the text
            // again, and the watcher reruns with an empty field, which counts as 0 days.
            if (s.toString().length() == 1) {
                // 直接清空
                if (Intrinsics.areEqual(text, "0")) {
                    s.clear();
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Intrinsics.checkParameterIsNotNull(s, "s");
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Intrinsics.checkParameterIsNotNull(s, "s");
            // Fires for every edit, including setText from the date picker, so all results stay
            // current.
            recalculate(MineFragment.this);
        }
    };

    public static final void recalculate(MineFragment fragment) {
        fragment.updateDays();
    }

    private void showPicker(TextView textView) {
        // The callback writes the picked date back into this text view, which triggers the watcher
        // and updates the results.
        CalendarPickerDialog dialog = new CalendarPickerDialog(new TimeTextSetter(textView));
        FragmentActivity activity = this.getActivity();
        if (activity == null) {
            Intrinsics.throwNpe();
            throw null;
        }

        Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
        // The dialog opens on the date currently shown in the field.
        long time = DateUtil.INSTANCE.parseDate(textView.getText().toString());

        dialog.showDatePicker(activity, time);
    }

    @Override
    public void unbindViews() {
        if (viewCache != null) viewCache.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbindViews();
    }

    /**
     * Recomputes both parts from the current texts: first the absolute day gap between begin and
     * end, then, with an empty day field read as 0, the dates gapDays before and after the chosen
     * date. The date after comes from passing the negated count to the same daysBefore helper; for
     * example, 3 days gives daysBefore(3, date) and daysBefore(-3, date).
     */
    private void updateDays() {
        long beginTime = DateUtil.INSTANCE.parseDate(((TextView) findView(R.id.tv_time_begin)).getText().toString());
        long endTime = DateUtil.INSTANCE.parseDate(((TextView) findView(R.id.tv_time_end)).getText().toString());
        // abs makes the result independent of which date is earlier: a begin seven days after the
        // end gives 7, just as the reverse does.
        long diffDays = Math.abs(DateUtil.INSTANCE.daysBetween(beginTime, endTime));
        ((TextView) findView(R.id.tv_gap_day)).setText(String.valueOf(diffDays));

        // 输入s日期
        long inputTime = DateUtil.INSTANCE.parseDate(((TextView) findView(R.id.tv_time)).getText().toString());
        // 天数
        String input = ((EditText) findView(R.id.et_gap_day)).getText().toString();
        // 输入s天数
        int gapDays = input.length() == 0 ? 0 : Integer.parseInt(input);
        // 前s天
        long before = DateUtil.INSTANCE.daysBefore(gapDays, inputTime);
        // 后s天
        long after = DateUtil.INSTANCE.daysBefore(-gapDays, inputTime);

        TextView label = (TextView)this.findView(R.id.tv_before);
        Intrinsics.checkExpressionValueIsNotNull(label, "tv_before");

        // Both labels show the typed count through format strings, so they show 0 when the field
        // is empty.
        String format = this.getResources().getString(R.string.day_count_forward);
        Intrinsics.checkExpressionValueIsNotNull(format, "resources.getString(R.string.day_count_forward)");

        String text = String.format(format, gapDays);
        Intrinsics.checkExpressionValueIsNotNull(text, "java.lang.String.format(format, *args)");

        label.setText(text);

        label = (TextView)this.findView(R.id.tv_after);
        Intrinsics.checkExpressionValueIsNotNull(label, "tv_after");
        format = this.getResources().getString(R.string.day_count_back);
        Intrinsics.checkExpressionValueIsNotNull(format, "resources.getString(R.string.day_count_back)");
        text = String.format(format, gapDays);
        Intrinsics.checkExpressionValueIsNotNull(text, "java.lang.String.format(format, *args)");

        label.setText(text);

        ((TextView) findView(R.id.tv_day_before)).setText(DateUtil.INSTANCE.formatDate(before));
        ((TextView) findView(R.id.tv_day_after)).setText(DateUtil.INSTANCE.formatDate(after));
    }

    /**
     * All three dates start as today and are set before the watchers are attached, so filling them
     * in does not trigger updateDays; the single call at the end fills in the results.
     */
    @Override
    public void initViews() {
        ((TextView) findView(R.id.tv_time_begin)).setText(DateUtil.INSTANCE.formatDate(DateUtil.INSTANCE.now()));
        ((TextView) findView(R.id.tv_time_end)).setText(DateUtil.INSTANCE.formatDate(DateUtil.INSTANCE.now()));
        ((TextView) findView(R.id.tv_time)).setText(DateUtil.INSTANCE.formatDate(DateUtil.INSTANCE.now()));
        ((TextView) findView(R.id.tv_time_begin)).addTextChangedListener(this.timeWatcher);
        ((TextView) findView(R.id.tv_time_end)).addTextChangedListener(this.timeWatcher);
        ((TextView) findView(R.id.tv_time)).addTextChangedListener(this.timeWatcher);
        ((EditText) findView(R.id.et_gap_day)).addTextChangedListener(this.timeWatcher);
        ((LinearLayout) findView(R.id.layout_time_start)).setOnClickListener(this);
        ((LinearLayout) findView(R.id.layout_time_end)).setOnClickListener(this);
        ((LinearLayout) findView(R.id.layout_time)).setOnClickListener(this);
        updateDays();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_main_day_count;
    }

    /**
     * Returns null without caching when the fragment has no view, that is, before creation or
     * after destruction; a lookup that finds nothing is stored as null and retried on the next
     * call.
     */
    public View findView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            View v = getView();
            if (v == null) {
                return null;
            }

            view = v.findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        TextView view;
        Intrinsics.checkParameterIsNotNull(v, "view");
        String cacheKey = "";
        // Each clickable row opens the picker for the date field inside it, and other ids are
        // ignored; cacheKey only names the view in the null check message.
        switch (v.getId()) {
            case R.id.layout_time:
                view = (TextView) findView(R.id.tv_time);
                cacheKey = "tv_time";
                break;
            case R.id.layout_time_end:
                view = (TextView) findView(R.id.tv_time_end);
                cacheKey = "tv_time_end";
                break;
            case R.id.layout_time_start:
                view = (TextView) findView(R.id.tv_time_begin);
                cacheKey = "tv_time_begin";
                break;
            default:
                return;
        }
        Intrinsics.checkExpressionValueIsNotNull(view, cacheKey);
        this.showPicker(view);
    }
}
