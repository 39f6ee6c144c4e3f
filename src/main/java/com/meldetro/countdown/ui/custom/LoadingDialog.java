/*
 * Centered, wrap-content dialog themed with LoadingDialogStyle. The constructor's cancelable flag
 * decides whether outside touches, back and search close it. The flag is applied in onCreate.
 */
package com.meldetro.countdown.ui.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.sgzjl.asd.R;

public final class LoadingDialog extends Dialog {
    private boolean cancelable;

    public LoadingDialog(Context context, boolean cancelable) {
        super(context, R.style.LoadingDialogStyle);
        this.cancelable = cancelable;
    }

    /**
     * Static read of the flag, used by the key listener below.
     */
    public static final boolean isCancelable(LoadingDialog loadingDialog) {
        return loadingDialog.cancelable;
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.dialog_loading);
        // Both settings take the same flag, so outside touches and back behave alike.
        setCanceledOnTouchOutside(this.cancelable);
        setCancelable(this.cancelable);
        Window window = getWindow();
        // Stays null when there is no window, and each change below is then skipped.
        WindowManager.LayoutParams layoutParams = null;
        if (window != null) {
            layoutParams = window.getAttributes();
        }
        if (layoutParams != null) {
            layoutParams.gravity = Gravity.CENTER;
        }
        if (layoutParams != null) {
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        if (layoutParams != null) {
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        if (window != null) {
            // The changed attributes only take effect once written back here.
            window.setAttributes(layoutParams);
        }

        setOnKeyListener(new DialogInterface.OnKeyListener(){
            @Override
            public final boolean onKey(DialogInterface dialogInterface, int code, KeyEvent keyEvent) {
                // Returning true consumes the key: when not cancelable, back and search are
                // swallowed and other keys pass; when cancelable, false lets the default handling
                // close the dialog.
                return !isCancelable(LoadingDialog.this) && (code == KeyEvent.KEYCODE_SEARCH || code == KeyEvent.KEYCODE_BACK);
            }
        });

    }
}
