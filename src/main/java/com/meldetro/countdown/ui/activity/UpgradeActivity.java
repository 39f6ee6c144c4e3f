/*
 * Shows the upgrade dialog as soon as data setup runs, and finishes the activity from the dialog's
 * dismiss listener, so closing the dialog also closes this screen. The dialog is shown only while
 * the activity is not already finishing.
 */
package com.meldetro.countdown.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;

import com.meldetro.countdown.base.BaseActivity;
import com.meldetro.countdown.ui.custom.BuglyUpgradeDialog;
import com.sgzjl.asd.R;

/**
 * 显示升级弹窗，弹窗关闭后结束页面
 */
public final class UpgradeActivity extends BaseActivity {
  @Override public void initView() {
  }

  @Override public void initData() {
    showUpgradeDialog();
  }

  @Override public int getLayoutId() {
    return R.layout.activity_upgrade;
  }

  public final void showUpgradeDialog() {
    Dialog dialog = new BuglyUpgradeDialog(this);
    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public final void onDismiss(DialogInterface dialogInterface) {
        finish();
      }
    });
    if (!isFinishing()) {
      dialog.show();
    }
  }
}
