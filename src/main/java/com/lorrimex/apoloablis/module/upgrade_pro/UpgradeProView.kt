/*
 * View contract for the upgrade screen, adding nothing to BaseMvpView.
 */
package com.lorrimex.apoloablis.module.upgrade_pro

import com.lorrimex.apoloablis.base.BaseMvpView

interface UpgradeProView: BaseMvpView {

}
