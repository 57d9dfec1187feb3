/*
 * Receives the response to a payment item request, parses it into a PayItem and, when its data is
 * present, launches payment according to the channel code passed in. Depending on code and
 * payType, the payment data goes to the activity's paymentInformation, to a WeChat mini program
 * through the WeChat SDK, or to a browser through an ACTION_VIEW intent. Missing data shows a
 * suspension toast, and a network error is only logged.
 */
package com.melmera.hfdsj.ui.activity

import android.content.Intent
import android.net.Uri
import android.util.Base64

import com.melmera.hfdsj.bean.PayItem
import com.melmera.hfdsj.utils.Logger
import com.melmera.hfdsj.utils.OkHttpUtils
import com.melmera.hfdsj.utils.toast
import com.google.gson.Gson
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import kotlin.text.Charsets

import org.json.JSONObject

/**
 * code is the channel code that picks the branch, and payType 1 means WeChat, which sends the sxy
 * and reapal channels to a mini program instead of a browser.
 */
class VipPayItemCallBack(
    private val code: String?,
    private val activity: VipActivity,
    private val payType: Int
) : OkHttpUtils.HttpCallBack {

    override fun onSuccess(data: JSONObject) {
        Logger.d("test", "获取支付信息 data:$data")
        val payItem =
            Gson().fromJson(data.toString(), PayItem::class.java)
        // A response without data stops here with a toast, and no payment is launched.
        if (payItem.getData() != null) {
            when (code) {
                "sand" -> {
                    // The sand channel hands the whole data object to the activity and launches
                    // nothing here.
                    activity.paymentInformation(
                        payItem
                            .getData()
                    )
                }
                "sxy" -> if (payType == 1) {
                    // For sxy with WeChat, the API is created with the app id from the activity's
                    // config, and the mini program is named by the config's gh_ori_id.
                    val api =
                        WXAPIFactory.createWXAPI(activity, activity.config.wx_app_id)
                    val req =
                        WXLaunchMiniProgram.Req()
                    req.userName = activity.config.gh_ori_id // 填写微信小程序原始id

                    // 支付链接经 Base64 编码后传给小程序
                    val encodeToString: String =
                        Base64.encodeToString(
                            payItem.data.redirectUrl.toByteArray(charset = Charsets.UTF_8),
                            Base64.DEFAULT
                        )
                    activity.showToastSuccess("正在为你调起支付")

                    // The Base64 text of redirectUrl becomes the payUrl query value of the
                    // directPay page, alongside action=epPay.
                    req.path = "pages/directPay/directPay?action=epPay&payUrl=" + encodeToString
                    req.miniprogramType =
                        WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE // 可选打开 开发版，体验版和正式版
                    // sendReq hands the request to the WeChat app, and its result is not read
                    // here.
                    api.sendReq(req)
                } else {
                    // Any other payType on sxy opens redirectUrl in a browser; if startActivity
                    // throws because nothing handles the intent, the exception is caught and a
                    // toast is shown instead.
                    try {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.addCategory(Intent.CATEGORY_BROWSABLE)
                        val uri = Uri.parse(payItem.data.redirectUrl)
                        intent.data = uri
                        activity.showToastSuccess("正在为你调起支付")
                        activity.startActivity(intent)
                    } catch (e: Exception) {
                        toast(activity, "当前手机未安装浏览器")
                    }
                }
                "sandH5" ->{
                    // This channel reads code_url rather than redirectUrl as the address to open.
                    if (payType == 1) {
                        try {
                            val intent = Intent(Intent.ACTION_VIEW)
                            intent.addCategory(Intent.CATEGORY_BROWSABLE)
                            val uri = Uri.parse(payItem.data.code_url)
                            intent.data = uri
                            activity.showToastSuccess("正在为你调起支付")
                            activity.startActivity(intent)
                        } catch (e: Exception) {
                            toast(activity, "当前手机未安装浏览器")
                        }
                    } else {
                        try {
                            val intent = Intent(Intent.ACTION_VIEW)
                            intent.addCategory(Intent.CATEGORY_BROWSABLE)
                            val uri = Uri.parse(payItem.data.code_url)
                            intent.data = uri
                            activity.showToastSuccess("正在为你调起支付")
                            activity.startActivity(intent)
                        } catch (e: Exception) {
                            toast(activity, "当前手机未安装浏览器")
                        }
                    }
                }
                "reapal" ->{
                    // For reapal with WeChat, the mini program id comes from the response's
                    // appid_source rather than from the config.
                    if (payType == 1) {
                        val api =
                            WXAPIFactory.createWXAPI(activity, activity.config.wx_app_id)
                        val req =
                            WXLaunchMiniProgram.Req()
                        req.userName = payItem.getData().getAppid_source() // 填写微信小程序原始id
                        activity.showToastSuccess("支付失败，请联系客服")
                        // The path lists the order fields as query parameters in a fixed order,
                        // with each value joined into the string as getData() returns it.
                        req.path =
                            "pages/reapal/reapal?body=" + payItem.getData().getBody() + "&member_ip=" +
                                    payItem.getData().getMember_ip() + "&merchant_id=" +
                                    payItem.getData().getMerchant_id() + "&notify_url=" +
                                    payItem.getData().getNotify_url() + "&order_no=" +
                                    payItem.getData().getOrder_no() + "&seller_email=" +
                                    payItem.getData().getSeller_email() + "&sign=" +
                                    payItem.getData().getSign() + "&store_name=" +
                                    payItem.getData().getStore_name() + "&store_phone=" +
                                    payItem.getData().getStore_phone() + "&terminal_info=" +
                                    payItem.getData().getTerminal_info() + "&terminal_type=" +
                                    payItem.getData().getTerminal_type() + "&title=" +
                                    payItem.getData().getTitle() + "&total_fee=" +
                                    payItem.getData().getTotal_fee() + "&transtime=" +
                                    payItem.getData().getTranstime()
                        req.miniprogramType =
                            WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE // 可选打开 开发版，体验版和正式版
                        api.sendReq(req)
                    } else {
                        // Other payTypes on reapal open code_url in a browser and show the same
                        // toast if the exception is caught.
                        try {
                            val intent = Intent(Intent.ACTION_VIEW)
                            intent.addCategory(Intent.CATEGORY_BROWSABLE)
                            val uri = Uri.parse(payItem.data.code_url)
                            intent.data = uri
                            activity.showToastSuccess("正在为你调起支付")
                            activity.startActivity(intent)
                        } catch (e: Exception) {
                            toast(activity, "当前手机未安装浏览器")
                        }
                    }
                }
                else -> try {
                    // Any unlisted code, including null, falls back to opening redirectUrl in a
                    // browser.
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                    val uri = Uri.parse(payItem.getData().getRedirectUrl())
                    intent.data = uri
                    activity.showToastSuccess("正在为你调起支付")
                    activity.startActivity(intent)
                } catch (e: Exception) {
                    toast(activity, "当前手机未安装浏览器")
                }
            }
        } else {
            toast(activity, "暂停会员充值业务！")
        }
    }

    /**
     * Errors are only logged: no toast is shown and the loading state is left unchanged here.
     */
    override fun onError(meg: String?) {
        Logger.d("test", "获取支付信息 meg:$meg")
    }

}
