/*
 * Click listener, shared through one static INSTANCE, that calls Beta.checkUpgrade() on every
 * click to check for an app upgrade; it keeps no state.
 */
package com.meldetro.countdown.settings.fragment;

import android.view.View;

import com.tencent.bugly.beta.Beta;

final class CheckUpgradeClickListener implements View.OnClickListener {
    public static final CheckUpgradeClickListener INSTANCE = new CheckUpgradeClickListener();

    CheckUpgradeClickListener() {
    }

    @Override
    public final void onClick(View view) {
        Beta.checkUpgrade();
    }
}
