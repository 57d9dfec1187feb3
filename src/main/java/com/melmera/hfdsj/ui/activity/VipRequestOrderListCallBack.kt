/*
 * Receives the list of payment types, finds the entry whose code equals the requested channel and
 * continues the flow: sand goes to payItem with payType 0, and alipay goes to requestOrder with
 * payType 2.
 */
package com.melmera.hfdsj.ui.activity

import com.melmera.hfdsj.bean.PayType
import com.melmera.hfdsj.utils.Logger
import com.melmera.hfdsj.utils.OkHttpUtils
import com.melmera.hfdsj.utils.toast
import com.google.gson.Gson

import org.json.JSONObject

class VipRequestOrderListCallBack(
    private val channel: String,
    private val activity: VipActivity,
    private val id: Int
) : OkHttpUtils.HttpCallBack {

    override fun onSuccess(data: JSONObject) {
        Logger.d("test", "获取支付信息+++++ data:$data")
        val payType =
            Gson().fromJson(data.toString(), PayType::class.java)
        // A null or empty list shows the suspension toast and hides loading.
        if (!payType.data.isNullOrEmpty()) {
            for (i in payType.data.indices) {
                if (payType.data[i].code == channel) {
                    if (channel == "sand") {
                        activity.payItem(
                            id,
                            payType.data[i].code,
                            0
                        )
                    } else if (channel == "alipay") {
                        activity.requestOrder(
                            id,
                            payType.data[i].code,
                            2
                        )
                    }
                    break
                } else {
                    // Each entry before the match hides loading; for example, codes [alipay, sand]
                    // with channel sand call hideLoading once, then payItem, then stop at break.
                    activity.hideLoading()
                }
            }
        } else {
            toast(activity, "暂停会员充值业务！")
            activity.hideLoading()
        }
    }

    override fun onError(meg: String?) {
        Logger.d("test", "获取支付信息 meg:$meg")
        activity.hideLoading()
    }

}
