/*
 * Serves a fixed list of fragments to a ViewPager as tabs; the page count is the list size, and
 * each position maps to the fragment at the same index.
 */
package com.meldetro.countdown.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class TabPagerAdapter extends FragmentPagerAdapter {

    /**
     * Only the reference is stored, so the caller's list decides which fragments appear and how
     * many pages there are.
     */
    private List<Fragment> fragments;

    /**
     * 构造函数
     */
    public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        Intrinsics.checkParameterIsNotNull(fm, "fm");
        Intrinsics.checkParameterIsNotNull(fragments, "fragments");
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions 0 to 3 map straight to the same index, and any other position falls back to
        // the first fragment.
        switch (position) {
            case 0:
                return fragments.get(0);
            case 1:
                return fragments.get(1);
            case 2:
                return fragments.get(2);
            case 3:
                return fragments.get(3);

        }
        return fragments.get(0);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
