/*
 * Dismisses the payment popup on tap and then calls the activity's bgAlpha with 1f.
 */
package com.melmera.hfdsj.ui.activity

import android.widget.LinearLayout

import com.melmera.hfdsj.ui.view.CustomPopWindow

class PopListCloseListener(
    private val popWindow: CustomPopWindow,
    private val activity: VipActivity
) : Function1<LinearLayout, Unit> {

    override fun invoke(it: LinearLayout) {
        popWindow.dissmiss()
        activity.bgAlpha(1f)
    }

}
