/*
 * Handles a tap on the popup's Alipay row: ticks it, shows the original-price label, writes the
 * discounted amount into the button and price label, and stores 2 in the payType holder shared
 * with the WeChat and pay listeners.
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

class PopListAliPayListener(
    private val contentView: View,
    private val activity: VipActivity,
    private val payType: Ref.IntRef
) : Function1<LinearLayout, Unit> {

    override fun invoke(it: LinearLayout) {
        // The chosen row is ticked and the other one cleared, however often it is tapped.
        contentView.findViewById<ImageView>(R.id.op_aliPay).isSelected = true
        contentView.findViewById<ImageView>(R.id.op_weChat_payment).isSelected = false
        contentView.findViewById<TextView>(R.id.op_original_price).visibility = View.VISIBLE
        // Amount is mMoney minus channel[0].discount, both parsed as doubles; for example "30"
        // minus "5" gives 25.0, and a non-numeric string throws NumberFormatException.
        val v = activity.mMoney.toDouble()
                .minus(activity.vipDataBean.channel[0].discount.toDouble())
        contentView.findViewById<Button>(R.id.op_button).text =
            "支付宝支付：" + StringUtil.ifMoney(v.toString()) + "元"
        contentView.findViewById<TextView>(R.id.op_price).text =
            StringUtil.ifMoney(v.toString())
        // The value 2 is read by PopListPayListener as Alipay.
        payType.element = 2
    }

}
