/*
 * Stateless shared button listener that just dismisses whichever dialog was clicked.
 */
package com.meldetro.countdown.ui.activity

import android.content.DialogInterface

object DialogCancelListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
