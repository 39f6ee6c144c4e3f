/*
 * Dismisses the dialog on the positive button, without reading any selection, via a shared
 * instance.
 */
package com.meldetro.countdown.ui.custom

import android.content.DialogInterface

internal class  PositiveDismissListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, which: Int) {
        di.dismiss()
    }

    companion object {
        val instance = PositiveDismissListener()
    }
}
