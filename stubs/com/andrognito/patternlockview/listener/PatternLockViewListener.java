package com.andrognito.patternlockview.listener;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

/**
 * Stands in for PatternLockView's listener (com.andrognito.patternlockview.listener), which no
 * registry the build uses serves. The method names are the ones the app's password screens write.
 */
public interface PatternLockViewListener {

    /**
     * Drawing has ended with the given dots, in the order they were joined.
     */
    void a(List<PatternLockView.Dot> pattern);

    /**
     * A dot has been added to the pattern being drawn.
     */
    void b(List<PatternLockView.Dot> progressPattern);

    /**
     * The pattern has been cleared.
     */
    void c();

    /**
     * Drawing has started.
     */
    void d();
}
