/*
 * Shows a switch that reflects the repository's password-protect flag. Tapping it never changes
 * the flag directly. Turning it on opens PasswordSettingActivity, and turning it off opens
 * PasswordCheckActivity with the disable type. The switch is flipped back at once, and onResume
 * re-reads the flag so the switch shows whatever those screens actually saved.
 */
package com.meldetro.countdown.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.appcompat.widget.SwitchCompat;

import com.meldetro.countdown.base.BaseActivity;
import com.meldetro.countdown.data.CountdownRepository;
import com.sgzjl.asd.R;

import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class PasswordEnableActivity extends BaseActivity {

    public static final Companion Companion = new Companion(null);
    /**
     * Lazily created map from view id to View, used by findViewCached.
     */
    private HashMap viewCache;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final void start(Context context) {
            Intrinsics.checkParameterIsNotNull(context, "mContext");
            context.startActivity(new Intent(context, PasswordEnableActivity.class));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_password_enable;
    }

    @Override
    public void initData() {
        SwitchCompat switchCompat = (SwitchCompat) findViewCached(com.meldetro.countdown.R.id.sw_password_protect);
        Intrinsics.checkExpressionValueIsNotNull(switchCompat, "sw_password_protect");
        // Sets the initial switch state from the repository before any tap can happen.
        switchCompat.setChecked(CountdownRepository.instance.getAppConfig().getPasswordProtectEnable());
    }

    @Override
    public void initView() {
        setTitle("密码保护");
        ((ImageView) findViewCached(com.meldetro.countdown.R.id.iv_return)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                PasswordEnableActivity.this.finish();
            }
        });
        ((SwitchCompat) findViewCached(com.meldetro.countdown.R.id.sw_password_protect)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                CompoundButton button = (SwitchCompat) PasswordEnableActivity.this.findViewCached(com.meldetro.countdown.R.id.sw_password_protect);
                Intrinsics.checkExpressionValueIsNotNull(button, "sw_password_protect");
                // By the time the click listener runs, isChecked already holds the new state. For
                // example, off→tap gives true, so the setting screen opens and the switch is set
                // back to false until onResume reads the stored flag.
                boolean checked = button.isChecked();
                if (checked) {
                    PasswordSettingActivity.Companion.start(PasswordEnableActivity.this);
                } else {
                    PasswordCheckActivity.Companion companion = PasswordCheckActivity.Companion;
                    // Asks for the current password before protection is removed;
                    // PasswordCheckActivity clears the flag only after a match.
                    companion.start(PasswordEnableActivity.this, companion.getDisableType());
                }
                // Undo the toggle; the real state is shown again in onResume
                SwitchCompat switchCompat = (SwitchCompat) PasswordEnableActivity.this.findViewCached(com.meldetro.countdown.R.id.sw_password_protect);
                Intrinsics.checkExpressionValueIsNotNull(switchCompat, "sw_password_protect");
                switchCompat.setChecked(!checked);
            }
        });
    }

    /**
     * Returns the cached view for an id, or finds and caches it. A null result is cached but
     * treated as a miss.
     */
    public View findViewCached(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(i);
        this.viewCache.put(Integer.valueOf(i), findViewById);
        return findViewById;
    }

    @Override
    public void onResume() {
        // The flag is re-read every time the screen returns, so the switch follows what the
        // setting or check screen did, including nothing if the user backed out.
        super.onResume();
        SwitchCompat switchCompat = (SwitchCompat) findViewCached(com.meldetro.countdown.R.id.sw_password_protect);
        Intrinsics.checkExpressionValueIsNotNull(switchCompat, "sw_password_protect");
        switchCompat.setChecked(CountdownRepository.instance.getAppConfig().getPasswordProtectEnable());
    }
}
