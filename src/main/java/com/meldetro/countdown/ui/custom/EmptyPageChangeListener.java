/*
 * ViewPager page-change listener whose three callbacks do nothing; its package-private constructor
 * limits creation to this package, where AutoScrollViewPager registers one.
 */
package com.meldetro.countdown.ui.custom;

import androidx.viewpager.widget.ViewPager;

public final class EmptyPageChangeListener implements ViewPager.OnPageChangeListener {
    EmptyPageChangeListener() {
    }

    public void onPageScrollStateChanged(int state) {
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    public void onPageSelected(int position) {
    }
}
