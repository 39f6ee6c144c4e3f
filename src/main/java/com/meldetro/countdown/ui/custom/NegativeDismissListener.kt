/*
 * Dismisses the dialog when the negative button is pressed, through one shared companion instance.
 */
package com.meldetro.countdown.ui.custom

import android.content.DialogInterface

internal class NegativeDismissListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, which: Int) {
        di.dismiss()
    }

    companion object {
        val instance = NegativeDismissListener()
    }
}
