/*
 * Negative-button handler for the auto remind dialog; its onClick is empty, so pressing cancel
 * only closes the dialog.
 */
package com.meldetro.countdown.ui.activity;

import android.content.DialogInterface;

final class AutoRemindCancelListener implements DialogInterface.OnClickListener {
    public static final AutoRemindCancelListener INSTANCE = new AutoRemindCancelListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
