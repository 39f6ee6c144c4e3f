/*
 * Runs the launch screen. initView may hand off to the password check and finish at once. initData
 * either shows the privacy consent dialog or goes straight to the runtime permission request.
 * Agreeing stores a flag and requests permissions, and the permission result, granted or not,
 * leads to checkAdAndLoad, which skips ads for ad-free setups or loads a splash ad. Ad errors,
 * timeouts, skips and countdown ends go to finishSplash, which uses the resumed flag kept by
 * onPause and onResume to wait until the screen is visible again before opening the main screen.
 */
package com.meldetro.countdown.ui.activity;

import android.Manifest;
import android.app.Dialog;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.MainThread;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.meldetro.countdown.AppConfig;
import com.meldetro.countdown.ToastUtil;
import com.meldetro.countdown.base.BaseActivity;
import com.meldetro.countdown.data.CountdownRepository;
import com.meldetro.countdown.db.bean.AppConfigBean;
import com.meldetro.countdown.db.bean.User;
import com.meldetro.countdown.util.LanguagePreference;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.RequestCallback;
import com.permissionx.guolindev.request.PermissionBuilder;
import com.sgzjl.asd.R;

import java.util.HashMap;
import java.util.List;

import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;

/**
 * 启动页
 */
public final class SplashActivity extends BaseActivity {
  static {
    Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SplashActivity.class), "splashAdTime", "getSplashAdTime()J"));
    Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SplashActivity.class), "adEnble", "getAdEnble()Z"));
  }
  /**
   * Lazily created map from view id to the view found for it; see findViewCached.
   */
  private HashMap viewCache;
  /**
   * Set from the only_show_ad extra; when true, finishSplash just closes this screen without
   * opening the main screen.
   */
  private boolean onlyShowAd;
  /**
   * True once initView has launched the password check and finished, so finishSplash must not open
   * the main screen as well.
   */
  private boolean passwordShown;
  /**
   * Tracks whether the screen is in the foreground: cleared by onPause, set by onResume, and also
   * set by finishSplash when it postpones leaving.
   */
  private boolean resumed;

  public SplashActivity() {
    LazyKt.lazy(new SkipTextSupplier());
    new LanguagePreference("SPLASH_AD_TIME_500", 0L);
    new LanguagePreference("SPLASH_AD_ENBLE", Boolean.FALSE);
  }

 private final class SkipTextSupplier extends Lambda<String> implements Function0<String> {
   SkipTextSupplier() {
     super(0);
   }

   @Override public final String invoke() {
     return SplashActivity.this.getResources().getString(R.string.ad_skip);
   }
 }

  /**
   * Called by the permission result callback whatever was granted or denied, so a refusal never
   * stops the launch.
   */
  public static final void onPermissionResult(SplashActivity activity) {
    activity.checkAdAndLoad();
  }

  /**
   * Called once the privacy agreement is stored, moving on to the permission request.
   */
  public static final void onPrivacyAgreed(SplashActivity activity) {
    activity.requestPermissions();
  }

  @Override public void initView() {
    // Records whether the password screen took over, which finishSplash checks later.
    passwordShown = showPasswordCheckIfNeeded();
  }

  @Override public void initData() {
    if (getIntent() != null) {
      onlyShowAd = getIntent().getBooleanExtra("only_show_ad", false);
    }
    // The agreement flag lives in the bible preferences under agreeProvacy and is written only by
    // the agree button, so the dialog appears on every launch until the user accepts once.
    if (getSharedPreferences("bible", MODE_PRIVATE).getBoolean("agreeProvacy", false)) {
      requestPermissions();
    } else {
      showPrivacyDialog();
    }
  }

  @Override public int getLayoutId() {
    return R.layout.activity_splash;
  }

  /**
   * Looks the id up in viewCache first and falls back to findViewById, storing the result; a
   * lookup that finds nothing stores null, which reads as a miss, so that id is searched again on
   * the next call.
   */
  public View findViewCached(int i) {
    HashMap hashMap;
    if (viewCache == null) viewCache = new HashMap();
    hashMap = viewCache;
    View view = (View) hashMap.get(Integer.valueOf(i));
    if (view == null) {
      view = findViewById(i);
      viewCache.put(Integer.valueOf(i), view);
    }
    return view;
  }

  public final void finishSplash() {
    // For an ad-only launch none of the checks below apply, and the screen simply closes with the
    // fade-out animation.
    if (!onlyShowAd) {
      // If something such as an ad click paused this screen, leaving is postponed. Example:
      // onPause sets resumed to false, the ad ends and this branch sets it to true and returns,
      // then onResume sees true and calls finishSplash again, which now proceeds.
      if (!resumed) {
        resumed = true;
        return;
      }
      // The password screen was already launched and this activity already finished in
      // showPasswordCheckIfNeeded.
      if (passwordShown) return;
      MainActivity.Launcher.start(this);
    }
    finish();
    overridePendingTransition(0, R.anim.splash_out);
  }

  @Override public void onBackPressed() {
  }

  /**
   * Back and home key codes are consumed by returning true, so together with the empty
   * onBackPressed these keys cannot leave the splash; other keys go to the superclass.
   */
  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    Intrinsics.checkParameterIsNotNull(event, "event");
    if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) return true;
    return super.onKeyDown(keyCode, event);
  }

  @Override public void onPause() {
    super.onPause();
    resumed = false;
  }

  @Override public void onResume() {
    super.onResume();
    // The first onResume finds resumed false and only sets it; a later one, after a pause during
    // which finishSplash postponed leaving, finds it true and completes the exit.
    if (resumed) {
      finishSplash();
    }
    resumed = true;
  }

  private void loadSplashAd() {
      // 创建TTAdNative对象
      final TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(this);
      // 加载开屏广告参数
                AdSlot adSlot = new AdSlot.Builder()
                        .setCodeId("YOUR_SPLASH_CODE_ID")
                        .setSupportDeepLink(true)
                        .setImageAcceptedSize(1080, 1920)
                        .build();
      // A load error, a timeout and a null ad each end the splash at once, so the launch never
      // waits on a missing ad.
      final TTAdNative.SplashAdListener mSplashRequestListener = new TTAdNative.SplashAdListener() {
          @Override
          @MainThread
          public void onError(int code, String message) {
              Intrinsics.checkParameterIsNotNull(message, "message");
              ToastUtil.log("loadADTT_error:"+code+"__" + message);
              finishSplash();
          }

          @Override
          @MainThread
          public void onTimeout() {
              finishSplash();
          }

          // On success the ad view replaces whatever the splash container held. The interaction
          // listener ends the splash when the user skips or the ad's countdown runs out, while
          // click and show events only check their argument.
          @Override
          @MainThread
          public void onSplashAdLoad(TTSplashAd ad) {
              if (ad == null) {
                  finishSplash();
                  return;
              }
              //获取SplashView
              View view = ad.getSplashView();
              Intrinsics.checkExpressionValueIsNotNull(view, "ad.splashView");
              ((FrameLayout) findViewCached(R.id.splash_container)).removeAllViews();
              //把SplashView 添加到ViewGroup中
              ((FrameLayout) findViewCached(R.id.splash_container)).addView(view);

              //设置SplashView的交互监听器
              ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                  @Override
                  public void onAdClicked(View view, int type) {
                      Intrinsics.checkParameterIsNotNull(view, "view");
                  }

                  @Override
                  public void onAdShow(View view, int type) {
                      Intrinsics.checkParameterIsNotNull(view, "view");
                  }

                  @Override
                  public void onAdSkip() {
                    finishSplash();
                  }

                  @Override
                  public void onAdTimeOver() {
                    finishSplash();
                  }
              });
          }
      };
      // The third argument is the load timeout in milliseconds; after 3000 ms without a result
      // onTimeout fires and the splash is left.
      mTTAdNative.loadSplashAd(adSlot,mSplashRequestListener,3000);
  }

  /**
   * Ad-free setups skip loading and leave at once; all others wait on the ad request.
   */
  private void checkAdAndLoad() {
    boolean proAvailable = AppConfig.Companion.isAdFree();
    if (proAvailable) {
      finishSplash();
      return;
    }
      loadSplashAd();
  }

  /**
   * Launches the password check only when the config's protection flag is on and the first stored
   * user has both a non-empty text password and a non-empty pattern. No users, the flag off, or
   * either value null or empty returns false, and the splash continues. Example: flag on, text
   * set, pattern empty gives false.
   */
  private boolean showPasswordCheckIfNeeded() {
    AppConfigBean appConfig = CountdownRepository.instance.getAppConfig();
    List<User> users = CountdownRepository.instance.getUsers();
    if (users.isEmpty()) return false;
    boolean passwordProtectEnable = appConfig.getPasswordProtectEnable();
    boolean hasText = users.get(0).getPasswordProtectText() != null
        && !users.get(0).getPasswordProtectText().isEmpty();
    boolean hasPattern = users.get(0).getPasswordProtectPattern() != null
        && !users.get(0).getPasswordProtectPattern().isEmpty();
    if (!passwordProtectEnable
        || !hasText
        || !hasPattern) {
        return false;
    }
    // This activity finishes itself right after starting the check, so it never reaches the main
    // screen from this path.
    PasswordCheckActivity.Companion
        .start(this, PasswordCheckActivity.Companion.getVerifyType());
    finish();
    overridePendingTransition(0, R.anim.splash_out);
    return true;
  }

  /**
   * Asks for storage write, calendar read and phone state. The rationale and settings-forward
   * steps use the shared listeners, and the result callback ignores the granted and denied lists.
   */
  private void requestPermissions() {
    PermissionBuilder request = PermissionX.init(this)
            .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_CALENDAR,
                    Manifest.permission.READ_PHONE_STATE);
    request.onExplainRequestReason(PermissionRationaleListener.INSTANCE);
    request.onForwardToSettings(PermissionDeniedListener.INSTANCE);
    request.request(new RequestCallback() {
      @Override
      public final void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
        onPermissionResult(SplashActivity.this);
      }
    });
  }

  /**
   * Builds a non-cancelable consent dialog, centered and sized to its content, with the window
   * background removed. The dialog is shown, and its text and buttons are set up, only when it has
   * a window.
   */
  private void showPrivacyDialog() {
      Dialog dialog = new Dialog(this);
      final View contentView = View.inflate(this, R.layout.dialog_agree_provacy, null);
      dialog.setContentView(contentView);
      dialog.setCancelable(false);
      dialog.setCanceledOnTouchOutside(false);
      Window window = dialog.getWindow();
      if (window != null) {
          WindowManager.LayoutParams params = window.getAttributes();
          params.gravity = Gravity.CENTER;
          params.width = FrameLayout.LayoutParams.WRAP_CONTENT;
          params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
          window.setBackgroundDrawable(null);
          window.setAttributes(params);
          dialog.show();
          // 设置部分文本点击事件
          String format = String.format(getString(R.string.privacy_start), getString(R.string.app_name), getString(R.string.app_name));
          // The intro is formatted with the app name twice, then followed by the privacy-policy
          // link, a fixed joining word, the user-agreement link and the closing text, appended in
          // that order below.
          SpannableString ssInfo = new SpannableString(format);
          final SpannableString ssPrivacy = new SpannableString(getString(R.string.app_name) + getString(R.string.bible_setting_app_about_privacy));
          SpannableString ssAnd = new SpannableString("和");
          final SpannableString ssUser = new SpannableString(getString(R.string.app_name) + getString(R.string.bible_setting_app_about_user));
          SpannableString ssEnd = new SpannableString(getString(R.string.privacy_end));
          // Each link span covers its whole piece, overrides the link color with a fixed blue, and
          // opens its document in WebViewActivity with the piece's own text as the title.
          ssPrivacy.setSpan(new ClickableSpan() {
              @Override
              public void onClick(View widget) {
                  Intrinsics.checkParameterIsNotNull(widget, "widget");
                  WebViewActivity.start(SplashActivity.this, "http://docs.example/hybrid/html/app_yinsi.html", getString(R.string.app_name) + getString(R.string.bible_setting_app_about_privacy));
              }

              @Override
              public void updateDrawState(TextPaint ds) {
                  Intrinsics.checkParameterIsNotNull(ds, "ds");
                  super.updateDrawState(ds);
                  ds.setColor(Color.parseColor("#0085ff"));
              }
          }, 0, ssPrivacy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          ssUser.setSpan(new ClickableSpan() {
              @Override
              public void onClick(View widget) {
                  Intrinsics.checkParameterIsNotNull(widget, "widget");
                  WebViewActivity.start(SplashActivity.this, "http://docs.example/hybrid/html/app_xieyi.html", getString(R.string.app_name) + getString(R.string.bible_setting_app_about_user));
              }

              @Override
              public void updateDrawState(TextPaint ds) {
                  Intrinsics.checkParameterIsNotNull(ds, "ds");
                  super.updateDrawState(ds);
                  ds.setColor(Color.parseColor("#0085ff"));
              }
          }, 0, ssUser.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          // 给 Dialog 设置文本
          TextView tvProvacy = contentView.findViewById(R.id.tv_provacy);
          tvProvacy.append(ssInfo);
          tvProvacy.append(ssPrivacy);
          tvProvacy.append(ssAnd);
          tvProvacy.append(ssUser);
          tvProvacy.append(ssEnd);
          // LinkMovementMethod routes taps to the clickable spans, which would not respond without
          // it; the transparent highlight hides the tap highlight.
          tvProvacy.setMovementMethod(LinkMovementMethod.getInstance());
          tvProvacy.setHighlightColor(Color.TRANSPARENT);
          // Dialog 关闭、同意按钮设置
          contentView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
              @Override
              public final void onClick(View view) {
                  // Declining closes the dialog and this screen without storing anything, so the
                  // dialog returns on the next launch.
                  dialog.dismiss();
                  finish();
              }
          });
          contentView.findViewById(R.id.tv_agree).setOnClickListener(new View.OnClickListener() {
              @Override
              public final void onClick(View view) {
                  // The flag is written before the permission request starts; apply saves it
                  // asynchronously.
                  getSharedPreferences("bible", MODE_PRIVATE).edit().putBoolean("agreeProvacy", true).apply();
                  onPrivacyAgreed(SplashActivity.this);
                  dialog.dismiss();
              }
          });
      }
  }
}
