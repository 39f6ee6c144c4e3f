package com.meldetro.countdown.ui.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.sgzjl.asd.R;

public final class LoadingDialog extends Dialog {
    /**
     * Set only in the constructor. It controls touch-outside, cancel, and the back and search keys
     * together.
     */
    private boolean cancelable;

    public LoadingDialog(Context context, boolean cancelable) {
        super(context, R.style.LoadingDialogStyle);
        this.cancelable = cancelable;
    }

    public static final boolean isCancelable(LoadingDialog loadingDialog) {
        return loadingDialog.cancelable;
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.dialog_loading);
        setCanceledOnTouchOutside(this.cancelable);
        setCancelable(this.cancelable);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = null;
        if (window != null) {
            layoutParams = window.getAttributes();
        }
        if (layoutParams != null) {
            // 17 is Gravity.CENTER, and -2 is WRAP_CONTENT for height and width.
            layoutParams.gravity = 17;
        }
        if (layoutParams != null) {
            layoutParams.height = -2;
        }
        if (layoutParams != null) {
            layoutParams.width = -2;
        }
        Window window2 = getWindow();
        if (window2 != null) {
            // Attributes are written back so the centring and size take effect.
            window2.setAttributes(layoutParams);
        }

        setOnKeyListener(new DialogInterface.OnKeyListener(){
            @Override
            public final boolean onKey(DialogInterface dialogInterface, int code, KeyEvent keyEvent) {
                // Returning true consumes the key. When not cancelable, back and search are
                // swallowed, and all other keys pass through.
                return !isCancelable(LoadingDialog.this) && (code == KeyEvent.KEYCODE_SEARCH || code == KeyEvent.KEYCODE_BACK);
            }
        });

    }
}
