/*
 * Second step of password protection: it receives the typed password as an intent extra and has
 * the user draw a pattern twice. The listener set on the PatternLockView keeps the first drawing
 * in firstPattern and the second in secondPattern, then compares their string forms. A match calls
 * savePasswordProtect, which stores the password with the pattern in CountdownRepository, turns
 * protection on and finishes. A mismatch clears both fields so the next drawing counts as a first
 * one again. All feedback goes to the tv_tips text view.
 */
package com.meldetro.countdown.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.meldetro.countdown.R;
import com.meldetro.countdown.ToastUtil;
import com.meldetro.countdown.base.BaseActivity;
import com.meldetro.countdown.data.CountdownRepository;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.List;

public final class PatternLockSettingActivity extends BaseActivity {
        /**
         * Extra key written by Companion.start and read back in initData.
         */
        private static final String INTENT_PASSWORD = "INTENT_PASSWORD";
        public static final Companion Companion = new Companion(null);

        private HashMap viewCache;
        private String password = "";
        /**
         * An empty firstPattern means no first drawing has been accepted yet; the listener
         * branches on exactly that test.
         */
        private String firstPattern = "";
        private String secondPattern = "";

    private void savePasswordProtect() {
        // Saves the password from the previous screen with the first drawing; by now the second
        // drawing has matched it.
        CountdownRepository.instance.savePasswordProtect(this.password, this.firstPattern);
        // Protection is switched on only after the password and pattern are stored.
        CountdownRepository.instance.setPasswordProtectEnable(true);
        ToastUtil.showToast(this, "密码设置成功");
        this.finish();
    }

        @Override
        public int getLayoutId() {
            return com.sgzjl.asd.R.layout.activity_patternlock_setting;
        }

                @Override
                public void initView() {
            this.setTitle("手势密码");
            ((ImageView) this.findViewCached(R.id.iv_return)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    PatternLockSettingActivity.this.finish();
                }
            });
            ((PatternLockView) this.findViewCached(R.id.pattern_lock_view)).h(new PatternLockViewListener() {
                // The pattern has to be drawn twice in the same way before it is saved.
                @Override
                public void a(List<PatternLockView.Dot> pattern) {
                    // Fewer than 4 dots is rejected before any field changes, so a short first
                    // drawing leaves firstPattern empty and a short second drawing keeps the
                    // first.
                    if (pattern.size() < 4) {
                        TextView tipsView = (TextView) PatternLockSettingActivity.this.findViewCached(R.id.tv_tips);
                        tipsView.setText("请至少连接4个点，请重试");
                        ((PatternLockView) PatternLockSettingActivity.this.findViewCached(R.id.pattern_lock_view)).l();
                    } else {
                        // This string form of the dot list is what gets compared and later stored.
                        String patternString = pattern.toString();
                        String desc = null;
                        if (PatternLockSettingActivity.this.getFirstPattern().length() == 0) {
                            PatternLockSettingActivity.this.setFirstPattern(patternString);
                            ((PatternLockView) PatternLockSettingActivity.this.findViewCached(R.id.pattern_lock_view)).l();
                            desc = "绘制完成，请再绘制一次";
                        } else {
                            PatternLockSettingActivity.this.setSecondPattern(patternString);
                            // Example: the first drawing is stored, and a second equal one saves
                            // and closes the screen; a different second one clears both fields and
                            // the tip asks for a fresh start.
                            if (Intrinsics.areEqual(PatternLockSettingActivity.this.getFirstPattern(), PatternLockSettingActivity.this.getSecondPattern())) {
                                PatternLockSettingActivity.this.savePasswordProtect();
                                // Returns early because the screen is finishing and no tip is
                                // needed.
                                return;
                            } else {
                                ((PatternLockView) PatternLockSettingActivity.this.findViewCached(R.id.pattern_lock_view)).setViewMode(2);
                                // Clearing firstPattern sends the next drawing down the
                                // first-drawing branch.
                                PatternLockSettingActivity.this.setFirstPattern("");
                                PatternLockSettingActivity.this.setSecondPattern("");
                                desc = "两次绘制的图形不一致，请重新绘制";
                            }
                        }

                        // Reached only from the first-drawing and mismatch branches; the
                        // short-pattern branch sets its own tip.
                        TextView tipsView = (TextView) PatternLockSettingActivity.this.findViewCached(R.id.tv_tips);
                        tipsView.setText(desc);
                    }
                }

                        // Empty, like c; only a and d change the screen.
                        @Override
                        public void b(List<PatternLockView.Dot> pattern) {
                        }

                        @Override
                        public void c() {
                        }

                @Override
                public void d() {
                    // Puts a tip in tv_tips without touching the stored patterns.
                    TextView tipsView = (TextView) PatternLockSettingActivity.this.findViewCached(R.id.tv_tips);
                    tipsView.setText("完成后请松手");
                }
            });
        }

        @Override
        public void initData() {
            // The password typed on PasswordSettingActivity arrives here; savePasswordProtect
            // later writes it to CountdownRepository.
            String stringExtra = getIntent().getStringExtra(PatternLockSettingActivity.INTENT_PASSWORD);
            this.password = stringExtra;
        }


        /**
         * Lazily created per-id view cache; a null lookup is stored but searched again on the next
         * call, since get returns null for it.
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

        public final String getFirstPattern() {
            return this.firstPattern;
        }

        public final String getSecondPattern() {
            return this.secondPattern;
        }

        public final void setFirstPattern(String firstPattern) {
            this.firstPattern = firstPattern;
        }

        public final void setSecondPattern(String secondPattern) {
            this.secondPattern = secondPattern;
        }

        public static final class Companion {

            private Companion() {
            }

            /**
             * The marker is ignored; the static field passes null to reach the private
             * constructor.
             */
            public Companion(DefaultConstructorMarker constructorMarker) {
                this();
            }

            /**
             * Gives start the same key that initData reads.
             */
            public final String getKey() {
                return PatternLockSettingActivity.INTENT_PASSWORD;
            }

            /**
             * Called by PasswordSettingActivity with the password that passed its validation.
             */
            public final void start(Context mContext,  String password) {
                Intent intent = new Intent(mContext, PatternLockSettingActivity.class);
                intent.putExtra(this.getKey(), password);
                mContext.startActivity(intent);
            }
        }
}
