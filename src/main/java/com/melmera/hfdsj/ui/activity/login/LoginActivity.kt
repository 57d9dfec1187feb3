/*
 * Drives a phone-number login screen: the user requests an SMS code, types it, ticks the agreement
 * and submits, and the server's answer decides whether the VIP screen, the home screen or a
 * chat-service login comes next. requestValidation fetches a code id (msg_id) and starts the
 * 60-second TimeCount that locks the code button, and requestValidationLogin later sends the
 * number, the code and that id. A successful login saves the returned token and routes by the
 * status of the first channel entry. The chat route saves the user record and goes home only after
 * ChatClient login succeeds or an earlier session exists. requestChannel and requestUserDetail
 * form a second routing chain built on the stored token and the meta-data channel name, and each
 * route to the home or VIP screen finishes this activity.
 */
package com.melmera.hfdsj.ui.activity.login

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View

import androidx.core.content.ContextCompat

import com.melmera.hfdsj.R
import com.melmera.hfdsj.base.BaseActivity
import com.melmera.hfdsj.bean.ChannelBean
import com.melmera.hfdsj.bean.LoginResponse
import com.melmera.hfdsj.bean.UserDetailBean
import com.melmera.hfdsj.bean.ValidationResponse
import com.melmera.hfdsj.constant.ApiConfig
import com.melmera.hfdsj.ui.activity.VipActivity
import com.melmera.hfdsj.ui.activity.agreement.ClauseActivity
import com.melmera.hfdsj.ui.activity.agreement.PrivateActivity
import com.melmera.hfdsj.ui.activity.home.HomeActivity
import com.melmera.hfdsj.utils.APKVersionCodeUtils
import com.melmera.hfdsj.utils.BooleanUtil
import com.melmera.hfdsj.utils.Logger
import com.melmera.hfdsj.utils.OkHttpUtils
import com.melmera.hfdsj.utils.SaveUtil
import com.melmera.hfdsj.utils.toast
import com.melmera.hfdsj.utils.isNotNull
import com.melmera.hfdsj.utils.click
import com.google.gson.Gson
import com.hyphenate.chat.ChatClient
import com.hyphenate.helpdesk.callback.Callback

import java.util.HashMap

import kotlinx.android.synthetic.main.activity_login.*

import org.json.JSONObject

/**
 *
 * @Description 登录页
 */
class LoginActivity : BaseActivity() {

    /**
     * Countdown that drives the code button's text and clickability; it is created in initData,
     * started after a code request succeeds and cancelled in onDestroy.
     */
    private var time: TimeCount? = null
    /**
     * Code id from the last successful requestValidation; requestValidationLogin sends it with the
     * typed code, and it stays empty until a request succeeds.
     */
    private var msg_id = ""
    /**
     * Only requestFast reads this value.
     */
    private var token = ""
    override fun onResume() {
        super.onResume()
        // Calling onFinish directly only restores the code button's text, colour and clickable
        // state; it does not cancel the running CountDownTimer.
        time?.onFinish()
    }

    override fun onPause() {
        super.onPause()
        // Same button reset as in onResume.
        time?.onFinish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The countdown stops with the screen, so its ticks never reach a finished activity.
        time?.cancel()
    }

    override fun initData() {
        // 60 000 ms in total with a tick every 1 000 ms, so the code button stays locked for about
        // 60 seconds after a code is sent; it is built here, before any click can reach
        // requestValidation, which starts it.
        time = TimeCount(60 * 1000L, 1000L)
        initPhoneContent()
    }

    /**
     * 上传后台收集的手机参数
     */
    private fun initPhoneContent() {
        // The upload runs only when there is stored phone content (the labels picked in the
        // guide), which is sent as the "content" field below.
        if (!SaveUtil.getPhoneContent().isNullOrEmpty()) {
            // The body holds the stored token and the stored content.
            val json = JSONObject()
            json.put("token", SaveUtil.getToken())
            json.put("content", SaveUtil.getPhoneContent())
            // Both callbacks are empty, so the response and any error are ignored and nothing on
            // screen waits for this upload.
            OkHttpUtils.getInstance()
                    .postJson(ApiConfig.userFeedback, json.toString(), object : OkHttpUtils.HttpCallBack {

                        override fun onSuccess(data: JSONObject) {

                        }

                        override fun onError(meg: String?) {

                        }
                    })
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returning false without calling super skips Activity's default back-key handling, so the
        // back key does not close this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun layoutId(): Int = R.layout.activity_login

    override fun initView() {
        // The tick image's visibility stands for the agreement checkbox: each tap flips it between
        // VISIBLE and GONE, and checkSelect reads it back.
        click(selectLayout) {
            if (ivSelect.visibility == View.VISIBLE) {
                ivSelect.visibility = View.GONE
            } else {
                ivSelect.visibility = View.VISIBLE
            }
        }
        click(tvUserRegister) {
            startActivity(Intent(this@LoginActivity, ClauseActivity::class.java))
        }
        click(tvPrivate) {
            startActivity(Intent(this@LoginActivity, PrivateActivity::class.java))
        }
        //请求验证码
        click(tvValidation) {
            // A code is requested only for a number that BooleanUtil.isPhone accepts after
            // trimming; otherwise a toast asks for a valid number and nothing is sent.
            if (BooleanUtil.isPhone(etPhone.text.toString().trim())) {
                requestValidation()
            } else {
                toast("请输入正确的手机号")
            }
        }
        click(tvValidationLogin) {
            // The button acts only once the watcher below has selected it; then the agreement must
            // be ticked, and the loading view shown here is hidden by requestValidationLogin's
            // callbacks.
            if (tvValidationLogin.isSelected) {
                if (checkSelect()) {
                    showLoading()
                    requestValidationLogin()
                } else {
                    toast("请勾选协议")
                }
            }
        }

        //验证码输入框
        etValidation.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The trimmed length decides: "12345" leaves the login button unselected, and
                // "123456" or longer selects it.
                tvValidationLogin.isSelected = s.toString().trim().length >= 6
            }

        })
    }

    /**
     * Required by BaseActivity; nothing runs here.
     */
    override fun start() {
    }

    /**
     * 获取渠道包登录
     */
    private fun requestFast() {
        // The body carries app_id, the token field and the channel name that getChannelName reads
        // from application meta-data.
        val json = JSONObject()
        json.put("app_id", 213)
        json.put("token", token)
        json.put("channel", getChannelName())
        Logger.d("test", "一键登录 json:$json")
        OkHttpUtils.getInstance()
                .postJson(ApiConfig.requestLoginValidation, json.toString(), object : OkHttpUtils.HttpCallBack {

                    override fun onSuccess(data: JSONObject) {
                        Logger.d("test", "一键登录 data:$data")
                        // Only status 1 acts: it saves the returned token and replaces this screen
                        // with home; other statuses and errors are only logged.
                        val loginResponse = Gson().fromJson(data.toString(), LoginResponse::class.java)
                        if (loginResponse.status == 1) {
                            SaveUtil.setToken(loginResponse.token)
                            startActivity(Intent(this@LoginActivity, HomeActivity::class.java))
                            finish()
                        }
                    }

                    override fun onError(meg: String?) {
                        Logger.d("test", "请求验证码登录 meg:$meg")
                    }
                })
    }

    /**
     * 请求验证码登录
     * status 1=登录成功
     *        -1=请重新获取验证码
     *        -2=验证码错误
     *        -4=验证失败
     *        -6=登录失败
     */
    private fun requestValidationLogin() {
        // Sends the trimmed phone and code, msg_id from the last code request and the build flavor
        // as channel, whereas requestFast sends the meta-data channel name.
        val json = JSONObject()
        json.put("app_id", 213)
        json.put("mobile", etPhone.text.toString().trim())
        json.put("code", etValidation.text.toString().trim())
        json.put("msg_id", msg_id)
        json.put("channel", APKVersionCodeUtils.getFlavor())
        Logger.d("test", "请求验证码登录 json:$json")
        OkHttpUtils.getInstance()
                .postJson(ApiConfig.requestLoginValidation, json.toString(), object : OkHttpUtils.HttpCallBack {
                    override fun onSuccess(data: JSONObject) {
                        Logger.d("test", "请求验证码登录++++++++++++++++ data:$data")
                        val loginResponse = Gson().fromJson(data.toString(), LoginResponse::class.java)
                        // A status other than 1, -1, -2, -4 or -6 shows no message; in every
                        // success case the loading view is hidden after this when.
                        when (loginResponse.status) {
                            //登录成功
                            1 -> {
                                SaveUtil.setToken(loginResponse.token)
                                //按返回的渠道状态跳转
                                if (!loginResponse.channel.isNullOrEmpty()) {
                                    // Only the first channel entry decides the route; a null or
                                    // empty channel list goes home below.
                                    when (loginResponse.channel[0].status) {
                                        -1 -> {
                                            // The user record is saved as JSON before the chat
                                            // login; navigation in this branch happens only
                                            // through login(), so an empty hx_username keeps the
                                            // user on this screen.
                                            SaveUtil.setUserBean(Gson().toJson(loginResponse.user))
                                            if (!loginResponse.user?.hx_username.isNullOrEmpty()) {
                                                // The chat login is started from the UI thread with
                                                // the credentials from the login response.
                                                runOnUiThread {
                                                    login(loginResponse.user.hx_username, loginResponse.user.hx_password)
                                                }

                                            }
                                        }
                                        1 -> {
                                            // A null user goes home. Otherwise the VIP screen is
                                            // shown only for a non-member (member_time null) who
                                            // is not a tourist and whose login_num is at most the
                                            // channel's status_num, e.g. login_num 2 with
                                            // status_num 3 goes to VIP, login_num 4 goes home.
                                            if (loginResponse.user == null) {
                                                startActivity(Intent(this@LoginActivity, HomeActivity::class.java))
                                                finish()
                                            } else if (loginResponse.user.member_time == null && loginResponse.user.login_num <= loginResponse.channel[0].status_num && loginResponse.user.is_tourist != 1) {
                                                startActivity(Intent(this@LoginActivity, VipActivity::class.java).putExtra("login", "login"))
                                                finish()
                                            } else {
                                                startActivity(Intent(this@LoginActivity, HomeActivity::class.java))
                                                finish()
                                            }
                                        }

                                    }
                                } else {
                                    startActivity(Intent(this@LoginActivity, HomeActivity::class.java))
                                    finish()
                                }
                            }
                        //验证失败
                            -4 -> {
                                showToastFailure("验证失败")
                            }
                        //验证码输入错误
                            -2 -> {
                                showToastFailure("验证码输入错误")
                            }
                        //登录失败
                            -6 -> {
                                showToastFailure("登录失败")
                            }

                            -1 -> {
                                showToastFailure("请重新获取验证码")
                            }
                        }
                        // The loading view is hidden even when a branch above has already started
                        // another screen and called finish.
                        hideLoading()
                    }

                    override fun onError(meg: String?) {
                        // On a network error the loading view is hidden and the failure is only
                        // logged, with no toast.
                        hideLoading()
                        Logger.d("test", "请求验证码登录 meg:$meg")
                    }
                })
    }

    private fun login(uname: String, upwd: String) {
        // A session kept from an earlier chat login goes straight home without sending these
        // credentials again.
        if (ChatClient.getInstance().isLoggedInBefore) {
            toHomeActivity()        // 可以直接进入主页面
        } else {
            ChatClient.getInstance().login(uname, upwd, object : Callback {
                override fun onSuccess() {
                    toHomeActivity()
                }

                override fun onProgress(progress: Int, status: String) {
                }

                // A failed chat login does not navigate: the user stays on the login screen and is
                // told that the login failed.
                override fun onError(code: Int, error: String) {
                    runOnUiThread { showToastFailure("登录失败") }
                }
            })
        }
    }

    /**
     * Shared exit for both successful chat-login outcomes; finishing takes the login screen off
     * the back stack.
     */
    private fun toHomeActivity() {
        startActivity(Intent(this, HomeActivity::class.java))
        finish()
    }

    /**
     * 请求验证码
     */
    private fun requestValidation() {
        // getJson sends these as request parameters: the trimmed mobile and app_id as a string.
        val map: MutableMap<String, String> = HashMap()
        map["mobile"] = etPhone.text.toString().trim()
        map["app_id"] = "213"
        OkHttpUtils.getInstance()
                .getJson(ApiConfig.requestValidation, map, object : OkHttpUtils.HttpCallBack {
                    override fun onSuccess(data: JSONObject) {
                        Logger.d("test", "请求获取验证码 data:$data")
                        val validationResponse = Gson().fromJson(data.toString(), ValidationResponse::class.java)
                        // The countdown and toast follow only when the response parses and carries
                        // a msg_id; otherwise msg_id keeps its old value and the button stays
                        // ready.
                        if (validationResponse != null && validationResponse.msg_id.isNotNull()) {
                            msg_id = validationResponse.msg_id
                            time?.start()
                            toast("获取验证码")
                        }
                    }

                    override fun onError(meg: String?) {
                        Logger.d("test", "请求获取验证码meg:$meg")
                    }
                })
    }

    /**
     * Countdown that keeps the code button locked between code requests; as an inner class it
     * writes straight to this activity's views.
     */
    inner class TimeCount //构造方法
    (millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
        //计时完毕的方法
        override fun onFinish() {
            //重新给Button设置文字
            tvValidation.text = "获取验证码"
            //设置可点击
            tvValidation.isClickable = true
            tvValidation.isEnabled = true
            // The primary colour marks the button as ready again, while onTick switches it to the
            // login colour during the wait.
            tvValidation.setTextColor(ContextCompat.getColor(this@LoginActivity, R.color.textColorPrimary))
        }

        //计时过程显示
        override fun onTick(millisUntilFinished: Long) {
            // Each tick, about once a second, sets the waiting text, colour and non-clickable
            // state again; the remaining seconds are never shown.
            tvValidation.isClickable = false
            tvValidation.text = "重新获取验证码"
            tvValidation.setTextColor(ContextCompat.getColor(this@LoginActivity, R.color.textLoginColor))
        }
    }

    /**
     * 校验勾选框
     */
    private fun checkSelect(): Boolean {
        // True only when the tick image is VISIBLE, so GONE and INVISIBLE both count as unticked.
        return ivSelect.visibility == View.VISIBLE
    }

    /**
     * 获取渠道名称
     * @return  String
     */
    fun getChannelName(): String {
        // Falls back to an empty string when there is no meta-data bundle or the channel key is
        // missing or not a string.
        var channelName = ""
        try {
            if (packageManager != null) {
                // GET_META_DATA is needed for applicationInfo.metaData to be filled in.
                val applicationInfo: ApplicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
                val metaData = applicationInfo.metaData
                if (metaData != null) {
                    channelName = metaData.getString("UMENG_CHANNEL") ?: ""
                }
            }
        } catch (e: ExceptionInInitializerError) {
            e.printStackTrace()
        }
        return channelName
    }

    /**
     * 获取用户会员时长
     */
    private fun requestUserDetail(statusNum: Int) {
        // The request carries only the token stored by an earlier login.
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        Logger.d("test", "用户详情 json:$json")
        OkHttpUtils.getInstance()
                .postJson(ApiConfig.requestUserDetail, json.toString(), object : OkHttpUtils.HttpCallBack {
                    override fun onSuccess(data: JSONObject) {
                        Logger.d("test", "用户详情 data:$data")
                        // For example, data with member_time set goes home whatever login_num is,
                        // and a tourist (is_tourist 1) also goes home.
                        val detailBean = Gson().fromJson(data.toString(), UserDetailBean::class.java)
                        // A null data goes home. Otherwise the same VIP rule as the login flow,
                        // with statusNum passed in from the channel entry: VIP only for
                        // non-members, non-tourists, with login_num at most statusNum.
                        if (detailBean.data == null) {
                            startActivity(Intent(this@LoginActivity, HomeActivity::class.java))
                            finish()
                        } else if (detailBean.data.member_time == null && detailBean.data.login_num <= statusNum && detailBean.data.is_tourist != 1) {
                            startActivity(Intent(this@LoginActivity, VipActivity::class.java).putExtra("login", "login"))
                            finish()
                        } else {
                            startActivity(Intent(this@LoginActivity, HomeActivity::class.java))
                            finish()
                        }
                    }

                    override fun onError(meg: String?) {
                        // A failed request still leaves this screen and goes home.
                        startActivity(Intent(this@LoginActivity, HomeActivity::class.java))
                        finish()
                    }
                })
    }

    /**
     * 获取支付信息
     */
    private fun requestChannel() {
        // The body holds the stored token, app_id and the meta-data channel name, which is sent as
        // "code".
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        json.put("app_id", 213)
        json.put("code", getChannelName())
        Logger.d("test", "获取支付信息+++++ json:$json")
        OkHttpUtils.getInstance()
                .postJson(ApiConfig.requestChannel, json.toString(), object : OkHttpUtils.HttpCallBack {
                    override fun onSuccess(data: JSONObject) {
                        Logger.d("test", "获取支付信息+++++ data:$data")
                        val data = Gson().fromJson(data.toString(), ChannelBean::class.java)
                        // Null or empty data goes straight home.
                        if (data.data.isNullOrEmpty()) {
                            startActivity(Intent(this@LoginActivity, HomeActivity::class.java))
                            finish()
                        } else {
                            // Only the first entry's status matters; a status other than 1 or -1
                            // leaves the user on this screen.
                            when (data.data[0].status) {
                                1 -> {
                                    // Status 1 fetches user detail with this entry's statusNum as
                                    // the login-count limit; for example, statusNum 3 lets
                                    // login_num 1 to 3 reach the VIP screen.
                                    requestUserDetail(data.data[0].statusNum)
                                }
                                -1 -> {
                                    startActivity(Intent(this@LoginActivity, HomeActivity::class.java))
                                    finish()
                                }

                            }
                        }

                    }

                    override fun onError(meg: String?) {
                        // A request error goes home, the same as an empty channel list.
                        startActivity(Intent(this@LoginActivity, HomeActivity::class.java))
                        finish()
                    }
                })
    }

}
