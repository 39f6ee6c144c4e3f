/*
 * Asks for the stored password, either a drawn pattern or typed text, and acts as soon as the
 * input matches. Companion.start passes a type extra that initData copies into fromType.
 * TYPE_VERIFY ("1") leads on to MainActivity, and TYPE_DISABLE ("2") turns password protection
 * off. Both inputs are MD5-hashed and compared with hashes fetched lazily, through
 * PasswordTextGetter and PasswordPatternGetter, from the first user in CountdownRepository.
 * patternInProgress is shared between the pattern callbacks and a delayed reset that runs back on
 * the UI thread.
 */
package com.meldetro.countdown.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andrognito.patternlockview.PatternLockView;
import com.meldetro.countdown.ToastUtil;
import com.meldetro.countdown.base.BaseActivity;
import com.meldetro.countdown.data.CountdownRepository;
import com.meldetro.countdown.util.Md5Util;
import com.sgzjl.asd.R;

import java.util.HashMap;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class PasswordCheckActivity extends BaseActivity {
    /**
     * Intent extra key and the two accepted type values, all assigned in the static block at the
     * end of the class.
     */
    private static final String INTENT_FROM_TYPE;
    private static final String TYPE_DISABLE;
    private static final String TYPE_VERIFY;

    public static final Companion Companion = new Companion(null);
    private HashMap viewCache;
    /**
     * Empty until initData runs. A value matching neither type makes a successful match do
     * nothing.
     */
    private String fromType = "";
    /**
     * Evaluated on the first comparison and then reused for the life of the activity, so a later
     * change in the repository is not seen here.
     */
    private final Lazy storedPatternLazy = LazyKt.lazy(PasswordPatternGetter.INSTANCE);
    /**
     * Set true by d and false by a; the delayed reset reads it to decide whether to act.
     */
    private boolean patternInProgress;
    /**
     * Typed-password hash, fetched once on first use just like the pattern hash.
     */
    private final Lazy storedTextLazy = LazyKt.lazy(PasswordTextGetter.INSTANCE);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final String getFromTypeKey() {
            // Read at call time rather than copied, so it returns the value the static block
            // assigned.
            return PasswordCheckActivity.INTENT_FROM_TYPE;
        }

        public final String getVerifyType() {
            return PasswordCheckActivity.TYPE_VERIFY;
        }

        public final String getDisableType() {
            return PasswordCheckActivity.TYPE_DISABLE;
        }

        public final void start(Context context, String type) {
            Intrinsics.checkParameterIsNotNull(context, "mContext");
            Intrinsics.checkParameterIsNotNull(type, "type");
            Intent intent = new Intent(context, PasswordCheckActivity.class);
            // The type is stored under the same key that initData reads back.
            intent.putExtra(getFromTypeKey(), type);
            context.startActivity(intent);
        }
    }

    /**
     * With the verify type, MainActivity is opened and this screen finishes. With the disable
     * type, the repository flag is cleared, a toast is shown and the screen finishes. With any
     * other type it returns early and the screen stays open.
     */
    private final void onPasswordVerified() {
        if (Intrinsics.areEqual(this.fromType, TYPE_VERIFY)) {
            MainActivity.Launcher.start(this);
        } else if (Intrinsics.areEqual(this.fromType, TYPE_DISABLE)) {
            CountdownRepository.instance.setPasswordProtectEnable(false);
            ToastUtil.showToast(this, "密码保护已关闭");
        } else {
            return;
        }
        finish();
    }

    /**
     * Shows the pattern panel and hides the text panel; showTextLayout does the reverse, so
     * exactly one panel is visible.
     */
    private final void showPatternLayout() {
        RelativeLayout patternLayout = (RelativeLayout) findViewCached(com.meldetro.countdown.R.id.layout_patternlock);
        Intrinsics.checkExpressionValueIsNotNull(patternLayout, "layout_patternlock");
        patternLayout.setVisibility(View.VISIBLE);
        RelativeLayout textLayout = (RelativeLayout) findViewCached(com.meldetro.countdown.R.id.layout_text_pwd);
        Intrinsics.checkExpressionValueIsNotNull(textLayout, "layout_text_pwd");
        textLayout.setVisibility(View.GONE);
    }

    private final void showTextLayout() {
        RelativeLayout patternLayout = (RelativeLayout) findViewCached(com.meldetro.countdown.R.id.layout_patternlock);
        Intrinsics.checkExpressionValueIsNotNull(patternLayout, "layout_patternlock");
        patternLayout.setVisibility(View.GONE);
        RelativeLayout textLayout = (RelativeLayout) findViewCached(com.meldetro.countdown.R.id.layout_text_pwd);
        Intrinsics.checkExpressionValueIsNotNull(textLayout, "layout_text_pwd");
        textLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_password_check;
    }

    public final String getStoredText() {
        return (String) this.storedTextLazy.getValue();
    }

    public final String getStoredPattern() {
        return (String) this.storedPatternLazy.getValue();
    }

    public final boolean getPatternInProgress() {
        return this.patternInProgress;
    }

    public final void setPatternInProgress(boolean patternInProgress) {
        this.patternInProgress = patternInProgress;
    }

    @Override
    public void initData() {
        String stringExtra = getIntent().getStringExtra(INTENT_FROM_TYPE);
        // Fails immediately if the launching Intent lacks the extra, so this screen must be opened
        // through Companion.start or with the same key.
        Intrinsics.checkExpressionValueIsNotNull(stringExtra, "intent.getStringExtra(INTENT_FROM_TYPE)");
        this.fromType = stringExtra;
    }

    @Override
    public void initView() {
        // Pattern input is the first panel shown; the buttons switch between the two panels.
        showPatternLayout();
        ((Button) findViewCached(com.meldetro.countdown.R.id.tv_text_password)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                PasswordCheckActivity.this.showTextLayout();
            }
        });
        ((Button) findViewCached(com.meldetro.countdown.R.id.tv_patternlock)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                PasswordCheckActivity.this.showPatternLayout();
            }
        });
        ((EditText) findViewCached(com.meldetro.countdown.R.id.et_password)).addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                // Runs on every edit and hashes the whole current text, so the match fires as soon
                // as the text equals the stored password, with no submit step. For example, with a
                // stored four-character password, the first three keystrokes fail and the fourth
                // matches.
                if (Intrinsics.areEqual(PasswordCheckActivity.this.getStoredText(), Md5Util.md5(String.valueOf(sequence)))) {
                    PasswordCheckActivity.this.onPasswordVerified();
                }
            }
        });
        ((PatternLockView) findViewCached(com.meldetro.countdown.R.id.pattern_lock_view)).h(new com.andrognito.patternlockview.listener.PatternLockViewListener() {
            @Override
            public void a(List<PatternLockView.Dot> pattern) {
                // The pattern is hashed through the list's toString, so the stored hash must have
                // been built from that same string form.
                Intrinsics.checkParameterIsNotNull(pattern, "pattern");
                // Drawing has ended, so a delayed reset scheduled after a wrong attempt may now
                // act.
                PasswordCheckActivity.this.setPatternInProgress(false);
                String hash = Md5Util.md5(pattern.toString());
                if (Intrinsics.areEqual(PasswordCheckActivity.this.getStoredPattern(), hash)) {
                    PasswordCheckActivity.this.onPasswordVerified();
                } else {
                    ((PatternLockView) PasswordCheckActivity.this.findViewCached(com.meldetro.countdown.R.id.pattern_lock_view)).setViewMode(2);
                    // The one-second sleep runs off the main thread so the screen stays
                    // responsive. The follow-up touches the view, so it is posted back with
                    // runOnUiThread.
                    new Thread(new Runnable() {
                        @Override
                        public final void run() {
                            try {
                                Thread.sleep(1000L);
                                PasswordCheckActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public final void run() {
                                        // Clear the wrong pattern unless the user has already started drawing again
                                        if (!PasswordCheckActivity.this.getPatternInProgress()) {
                                            ((PatternLockView) PasswordCheckActivity.this.findViewCached(com.meldetro.countdown.R.id.pattern_lock_view)).l();
                                        }
                                    }
                                });
                            } catch (Throwable thrown) {
                                // Passes any throwable from sleep, including the checked
                                // InterruptedException, out of run unchanged even though Runnable
                                // declares no checked exceptions.
                                throw rethrowUnchecked(thrown);
                            }
                        }

                        @SuppressWarnings("unchecked")
                        private <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
                            // The cast to T is erased at runtime, so the original throwable is
                            // thrown as is; the return type only lets the caller write throw.
                            throw (T) thrown;
                        }
                    }).start();
                    // The hint is changed right away, before the one-second delay ends.
                    TextView textView = (TextView) PasswordCheckActivity.this.findViewCached(com.meldetro.countdown.R.id.tv_hint);
                    Intrinsics.checkExpressionValueIsNotNull(textView, "tv_hint");
                    textView.setText("密码不正确请重新绘制");
                }
            }

            @Override
            public void b(List<PatternLockView.Dot> list) {
            }

            @Override
            public void c() {
            }

            @Override
            public void d() {
                // Marks a drawing as under way so that a pending delayed reset leaves the new
                // pattern alone.
                PasswordCheckActivity.this.setPatternInProgress(true);
                TextView textView = (TextView) PasswordCheckActivity.this.findViewCached(com.meldetro.countdown.R.id.tv_hint);
                Intrinsics.checkExpressionValueIsNotNull(textView, "tv_hint");
                textView.setText("完成后请松手");
            }
        });
    }

    /**
     * Caches each view by id after its first findViewById. A stored null is not reused, so a
     * missing id is searched for again.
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

    static {
        // These strings are compared with Intrinsics.areEqual in onPasswordVerified, so callers
        // should take them from the Companion getters rather than hard-coding other values.
        INTENT_FROM_TYPE = "INTENT_FROM_TYPE";
        TYPE_VERIFY = "1";
        TYPE_DISABLE = "2";
    }
}
