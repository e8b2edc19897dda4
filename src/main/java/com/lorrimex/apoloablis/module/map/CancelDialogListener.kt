/*
 * Button listener that cancels the dialog it fires on, whichever button.
 */
package com.lorrimex.apoloablis.module.map

import android.content.DialogInterface

internal object CancelDialogListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, i: Int) {
        di!!.cancel()
    }
}
