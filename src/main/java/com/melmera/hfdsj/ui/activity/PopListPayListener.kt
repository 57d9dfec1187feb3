/*
 * On a pay-button tap, closes the popup, then passes the payType set by the row listeners and the
 * matching first-channel field to requestConfig.
 */
package com.melmera.hfdsj.ui.activity

import android.widget.Button

import com.melmera.hfdsj.ui.view.CustomPopWindow

import kotlin.jvm.internal.Ref

class PopListPayListener(
    private val popWindow: CustomPopWindow,
    private val activity: VipActivity,
    private val payType: Ref.IntRef
) : Function1<Button, Unit> {

    override fun invoke(it: Button) {
        popWindow.dissmiss()
        activity.bgAlpha(1f)
        // Value 1 pairs with channel[0].pay_wx and 2 with pay_ali; any other value gets the
        // failure toast and no request.
        when (payType.element) {
            1 -> {
                activity.requestConfig(
                    payType.element,
                    activity.vipDataBean.channel[0].pay_wx
                )
            }
            2 -> {
                activity.requestConfig(
                    payType.element,
                    activity.vipDataBean.channel[0].pay_ali
                )
            }
            else -> activity.showToastFailure("已暂停支付业务")
        }
    }

}
