/*
 * Handles a tap on the popup's WeChat row: ticks it, shows the undiscounted mMoney in the button
 * and price label, and stores 1 in the payType holder shared with the Alipay and pay listeners.
 */
package com.melmera.hfdsj.ui.activity

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.melmera.hfdsj.R
import com.melmera.hfdsj.utils.StringUtil

import kotlin.jvm.internal.Ref

class PopListWeChatListener(
    private val contentView: View,
    private val activity: VipActivity,
    private val payType: Ref.IntRef
) : Function1<LinearLayout, Unit> {

    override fun invoke(it: LinearLayout) {
        // The chosen row is ticked and the other one cleared, however often it is tapped.
        contentView.findViewById<ImageView>(R.id.op_aliPay).isSelected = false
        contentView.findViewById<ImageView>(R.id.op_weChat_payment).isSelected = true
        contentView.findViewById<Button>(R.id.op_button).text =
            "微信支付：" + StringUtil.ifMoney(activity.mMoney) + "元"
        contentView.findViewById<TextView>(R.id.op_price).text =
            StringUtil.ifMoney(
                activity.mMoney
            )
        // The original-price label gets the full amount with a currency sign but is then hidden,
        // so on this row the shown price carries no discount, unlike the Alipay row, which
        // subtracts channel[0].discount.
        contentView.findViewById<TextView>(R.id.op_original_price).text =
            "¥" + StringUtil.ifMoney(
                activity.mMoney
            )
        contentView.findViewById<TextView>(R.id.op_original_price).visibility = View.GONE
        // The value 1 selects the WeChat branch in PopListPayListener.
        payType.element = 1
    }

}
