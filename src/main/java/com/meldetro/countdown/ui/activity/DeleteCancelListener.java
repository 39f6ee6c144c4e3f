/*
 * Negative-button handler for the delete-all-reminders dialog; its onClick is empty, so cancel
 * deletes nothing.
 */
package com.meldetro.countdown.ui.activity;

import android.content.DialogInterface;

final class DeleteCancelListener implements DialogInterface.OnClickListener {
    public static final DeleteCancelListener INSTANCE = new DeleteCancelListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
