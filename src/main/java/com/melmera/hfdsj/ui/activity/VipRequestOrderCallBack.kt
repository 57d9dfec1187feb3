/*
 * Handles the order response: WeChat data (payType 1) is parsed as a WeChatBean and passed to
 * wxPay, and anything else is parsed as an OrderResponse whose data goes to executePay. Loading is
 * hidden after success or error.
 */
package com.melmera.hfdsj.ui.activity

import com.melmera.hfdsj.bean.OrderResponse
import com.melmera.hfdsj.bean.WeChatBean
import com.melmera.hfdsj.utils.Logger
import com.melmera.hfdsj.utils.OkHttpUtils
import com.google.gson.Gson

import org.json.JSONObject

class VipRequestOrderCallBack(private val payType: Int, private val activity: VipActivity) :
    OkHttpUtils.HttpCallBack {

    override fun onSuccess(data: JSONObject) {
        Logger.d("requestOrder", "获取订单信息 data:$data")
        if (payType == 1) {
            // When Gson yields null, the method returns at once, so the hideLoading call at the
            // end is not reached on that path.
            val weChatBean = Gson().fromJson(
                data.toString(),
                WeChatBean::class.java
            ) ?: return
            Logger.d("requestOrder", "wxpay data:$weChatBean")
            activity.wxPay(weChatBean)
        } else {
            val orderInfo = Gson().fromJson(
                data.toString(),
                OrderResponse::class.java
            ) ?: return
            activity.executePay(orderInfo.getData())
        }
        activity.hideLoading()
    }

    override fun onError(meg: String?) {
        Logger.d("test", "获取订单信息 meg:$meg")
        activity.hideLoading()
    }

}
