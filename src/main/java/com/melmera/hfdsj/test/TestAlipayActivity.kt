/*
 * Opens the Alipay payment flow for a fixed, already-signed order string as soon as the activity
 * starts. executePay calls PayTask.payV2 on a new background thread, because that call waits for
 * the payment flow to finish. It then posts the result map to mHandler, tagged with SDK_PAY_FLAG.
 * requestOrderInfo is the server-driven path: it posts an empty JSON body and pays with the second
 * string of the reply.
 */
package com.melmera.hfdsj.test

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Message
import com.alipay.sdk.app.PayTask
import com.melmera.hfdsj.R
import com.melmera.hfdsj.base.BaseActivity
import com.melmera.hfdsj.utils.Logger
import com.melmera.hfdsj.utils.OkHttpUtils
import com.google.gson.Gson
import org.json.JSONObject

class TestAlipayActivity : BaseActivity() {

    override fun layoutId(): Int {
        return R.layout.activity_camera
    }

    override fun initView() {

    }

    override fun initData() {

    }

    override fun start() {
        // The order is URL-encoded key=value pairs with sign last, and it is passed to the SDK
        // unchanged.
        val test =
            "alipay_root_cert_sn=687b59193f3f462dd5336e5abf83c5d8_02941eef3187dddf3d3b83462e1dfcf6&alipay_sdk=alipay-sdk-php-2020-04-15&app_cert_sn=YOUR_APP_CERT_SN&app_id=YOUR_APP_ID&biz_content=%7B%22out_trade_no%22%3A%221631678278%22%2C%22product_code%22%3A%22QUICK_MSECURITY_PAY%22%2C%22total_amount%22%3A%220.01%22%2C%22subject%22%3A%22%E8%AE%A2%E5%8D%95%E6%A0%87%E9%A2%98%22%2C%22body%22%3A%22%E8%AE%A2%E5%8D%95%E6%8F%8F%E8%BF%B0%22%7D&charset=UTF-8&format=json&method=alipay.trade.app.pay&notify_url=https%3A%2F%2Fadmin.shop.example%2Fdemo1&sign_type=RSA2&timestamp=2021-09-15+11%3A57%3A58&version=1.0&sign=YOUR_SIGN"
        executePay(test)
    }


    // 在子线程中调起支付宝支付，结果交给 mHandler
    private fun executePay(orderInfo: String) {
        Thread(Runnable {
            // PayTask takes the activity so the SDK can show its payment screens over it.
            val alipay = PayTask(this)
            val result: Map<String, String> =
                alipay.payV2(orderInfo, true)
            val msg = Message().apply {
                what = SDK_PAY_FLAG
                obj = result
            }
            mHandler.sendMessage(msg)
        }).start()
    }

    private fun requestOrderInfo() {
        val jsonObject = JSONObject()


        OkHttpUtils.getInstance()
            .postJson(
                "admin.shop.example/demo",
                jsonObject.toString(),
                object : OkHttpUtils.HttpCallBack {
                    override fun onSuccess(data: JSONObject) {
                        Logger.d("test", "订单信息 data:$data")
                        val list = Gson().fromJson(data.toString(), MutableList::class.java) as MutableList<String>
                        // Index 1 needs at least two entries in the parsed list, or the call
                        // throws.
                        executePay(list[1])
                    }

                    override fun onError(meg: String?) {
                        Logger.d("test", "订单信息 meg:$meg")
                    }

                })
    }

    private var SDK_PAY_FLAG = 0
    /**
     * The handler is built while the activity is constructed on the main thread, so handleMessage
     * runs there and not on the payment thread.
     */
    private val mHandler: Handler = object : Handler() {
        @SuppressLint("HandlerLeak")
        override fun handleMessage(msg: Message) {
            // 支付结果
            val result = msg.obj as Map<*, *>
        }
    }

}
