/*
 * Builds a SpannableString in which each match of a regular expression gets a colour from a colour
 * resource and fake bold. Matches are found in order with Matcher.find, and each span covers
 * exactly one match range. The bounds are exclusive, so text inserted later at either edge of a
 * match is not styled.
 */
package com.meldetro.countdown.util;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import androidx.core.content.ContextCompat;

import com.meldetro.countdown.DCApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TextHighlighter {
    public static final TextHighlighter instance = new TextHighlighter();

    private TextHighlighter() {
    }

    /** 对匹配结果标注颜色并加粗, 使用正则表达式 */
    public final SpannableString highlightMatches(String content, String highlight, int colorID) {
        SpannableString spannableString = new SpannableString(content);
        // highlight is compiled as a regex, so characters such as '.' or '(' act as operators, and
        // an invalid pattern throws PatternSyntaxException.
        Matcher matcher = Pattern.compile(highlight).matcher(spannableString);
        // A zero-length match, such as one from an empty pattern, gives start equal to end and an
        // empty span, and find() then moves past it.
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            ForegroundColorSpan foregroundColorSpan =
                    new ForegroundColorSpan(ContextCompat.getColor(
                            DCApplication.instance.getContext(), colorID));
            spannableString.setSpan(foregroundColorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Typeface.NORMAL keeps StyleSpan from changing the typeface style, so the bold comes
            // only from setFakeBoldText in the overrides below.
            spannableString.setSpan(new BoldColorSpan(Typeface.NORMAL), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    public static final class BoldColorSpan extends StyleSpan {
        @Override
        public void updateDrawState(TextPaint textPaint) {
            if (textPaint != null) {
                textPaint.setFakeBoldText(true);
            }
            super.updateDrawState(textPaint);
        }

        @Override
        public void updateMeasureState(TextPaint textPaint) {
            // Measuring with the same fake bold keeps measured widths in line with what is drawn.
            textPaint.setFakeBoldText(true);
            super.updateMeasureState(textPaint);
        }

        public BoldColorSpan(int style) {
            super(style);
        }
    }
}
