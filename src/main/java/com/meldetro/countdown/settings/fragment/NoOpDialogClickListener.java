/*
 * Dialog button listener that does nothing, shared through one static instance, for buttons whose
 * only effect should be letting the dialog close.
 */
package com.meldetro.countdown.settings.fragment;

import android.content.DialogInterface;

final class NoOpDialogClickListener implements DialogInterface.OnClickListener {
    public static final NoOpDialogClickListener instance = new NoOpDialogClickListener();

    NoOpDialogClickListener() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
