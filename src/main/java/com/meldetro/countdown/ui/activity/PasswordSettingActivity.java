/*
 * First step of setting up password protection: the user types a password twice, and once both
 * entries pass validation the text goes to PatternLockSettingActivity through its Companion.start
 * and this screen closes. The password field holds the latest first entry, refreshed by
 * validateInput on each tap of the next button; getPassword reads it when the next screen is
 * started. Views are fetched through findViewCached, which keeps them in a lazily created map
 * keyed by id.
 */
package com.meldetro.countdown.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.meldetro.countdown.R;
import com.meldetro.countdown.ToastUtil;
import com.meldetro.countdown.base.BaseActivity;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class PasswordSettingActivity extends BaseActivity {
    public static final Companion Companion = new Companion(null);

    private HashMap viewCache;
    private String password = "";

    // Both entries must match and be at least 4 characters long; otherwise a toast explains why.
    private boolean validateInput() {
            // Stored before the checks run, so password holds the latest first entry even when
            // validation fails.
            this.password = ((EditText) this.findViewCached(R.id.et_password)).getText().toString();
            String passwordSecond = ((EditText) this.findViewCached(R.id.et_password_second)).getText().toString();
            String desc = null;
            // The match test runs first. For "12" and "123" the toast reports the mismatch, not
            // the length; "123" twice fails on length; "1234" twice returns true.
            if (!Intrinsics.areEqual(this.password, passwordSecond)) {
                desc = ("两次输入的密码不一致");
            } else if ((this.password.length() < 4 || passwordSecond.length() < 4)) {
                desc = ("密码长度不能少于4位");
            }

            if (desc == null) {
                return true;
            } else {
                ToastUtil.showToast(this, desc);
                return false;
            }
        }

        @Override
        public int getLayoutId() {
            return com.sgzjl.asd.R.layout.activity_password_setting;
        }

    @Override
    public void initView() {
            this.setTitle("设置密码");
            ((ImageView) this.findViewCached(R.id.iv_return)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    PasswordSettingActivity.this.finish();
                }
            });
            ((Button) this.findViewCached(R.id.btn_next)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    // Only a valid pair moves on; on failure the toast has already been shown and
                    // this screen stays open.
                    if (PasswordSettingActivity.this.validateInput()) {
                        PatternLockSettingActivity.Companion companion = PatternLockSettingActivity.Companion;
                        PasswordSettingActivity mContext = PasswordSettingActivity.this;
                        companion.start(mContext, mContext.getPassword());
                        // Finished after the pattern screen is started, so leaving that screen
                        // does not return to this form.
                        PasswordSettingActivity.this.finish();
                    }
                }
            });
        }

        @Override
        public void initData() {
        }

    /**
     * Caches each view by its id in viewCache, created on first use. A null lookup is stored too,
     * but because get then returns null again, that id is searched anew on the next call.
     */
    public View findViewCached(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }

    public final String getPassword() {
        return this.password;
    }

    public static final class Companion {
            /**
             * Opens this screen with no extras, since the password is typed here.
             */
            public final void start(Context mContext) {
                Intent intent = new Intent(mContext, PasswordSettingActivity.class);
                mContext.startActivity(intent);
        }

        private Companion() {
        }

        /**
         * The marker is unused; the static Companion field passes null to reach the private
         * constructor.
         */
        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
