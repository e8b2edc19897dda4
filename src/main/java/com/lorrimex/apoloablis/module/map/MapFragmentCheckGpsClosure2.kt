package com.lorrimex.apoloablis.module.map

import android.content.DialogInterface

internal object MapFragmentCheckGpsClosure2 : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, i: Int) {
        di!!.cancel()
    }
}
