/*
 * Template for settings fragments: it inflates the subclass layout, calls initViews once the view
 * exists, and calls unbindViews when the view is torn down.
 */
package com.meldetro.countdown.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.fragment.app.Fragment;

import kotlin.jvm.internal.Intrinsics;

public abstract class BaseSettingsFragment extends Fragment {

    public abstract void initViews();

    @LayoutRes
    public abstract int getLayoutRes();

    public abstract void unbindViews();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        // Passes false because the fragment manager attaches the returned view to the container
        // itself.
        return inflater.inflate(getLayoutRes(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after the framework's own teardown so subclasses can drop references to the
        // destroyed views.
        unbindViews();
    }
}
