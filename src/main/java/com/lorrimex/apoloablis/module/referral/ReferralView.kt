/*
 * Adds the onSubmitted success callback to the base view contract that the presenter drives.
 */
package com.lorrimex.apoloablis.module.referral

import com.lorrimex.apoloablis.base.BaseMvpView

interface ReferralView : BaseMvpView {
    fun onSubmitted()
}
