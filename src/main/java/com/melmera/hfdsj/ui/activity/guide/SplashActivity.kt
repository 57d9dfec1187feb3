/*
 * Shows the splash layout, asks the server how long to keep it visible, and after that delay
 * decides where the user goes next. The success callback reads the delay and the is_demand flag.
 * Both the success and failure paths post the same delayed agreement check on the shared handler,
 * and onDestroy clears that handler. The user-detail and channel helpers end in most cases by
 * starting the home or VIP screen and finishing this one.
 */
package com.melmera.hfdsj.ui.activity.guide

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler

import androidx.appcompat.app.AppCompatActivity

import com.melmera.hfdsj.R
import com.melmera.hfdsj.advertisement.SplashAdActivity
import com.melmera.hfdsj.advertisement.TTAdManagerHolder
import com.melmera.hfdsj.bean.ChannelBean
import com.melmera.hfdsj.bean.UserDetailBean
import com.melmera.hfdsj.bean.VipSetBean
import com.melmera.hfdsj.chat.DemoHelper
import com.melmera.hfdsj.chat.Preferences
import com.melmera.hfdsj.constant.ApiConfig
import com.melmera.hfdsj.ui.activity.VipActivity
import com.melmera.hfdsj.ui.activity.home.HomeActivity
import com.melmera.hfdsj.ui.view.ServiceDialog
import com.melmera.hfdsj.utils.APKVersionCodeUtils
import com.melmera.hfdsj.utils.Logger
import com.melmera.hfdsj.utils.OkHttpUtils
import com.melmera.hfdsj.utils.SaveUtil
import com.google.gson.Gson

import org.json.JSONObject

class SplashActivity : AppCompatActivity() {

    /**
     * Kept in the companion, so the value outlives a single activity instance within the process.
     * It stays -1 until a successful response with non-null data sets it. Only the value 1 changes
     * where the user goes after accepting the agreement.
     */
    companion object {
        //是否开启按需配置
        private var is_demand = -1
    }

    // Holds the delayed agreement check, so leaving the screen before it runs can drop it.
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // Nothing navigates here; the next screen is chosen only once the request's callback has
        // posted the delayed check.
        getTime()
    }

    override fun onDestroy() {
        super.onDestroy()
        // A null token removes every pending callback and message on this handler, so a pending
        // agreement check cannot open a dialog or start a screen after the activity is destroyed.
        handler.removeCallbacksAndMessages(null)
    }


    private fun getTime() {
        val map = JSONObject()
        map.put("app_id", 213)
        OkHttpUtils.getInstance().postJson(ApiConfig.requestOpenTime, map.toString(),
            object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("", "getTime++++++++++++++++++++++" + data)
                    //开屏时间
                    val tm = Gson().fromJson(data.toString(), VipSetBean.DataBeanX::class.java)
                    // This 3000 ms default is used when the response has no data object, and it
                    // matches the fallback delay in intentTime.
                    var time = 3000
                    if (tm.data != null) {
                        // open_time is in seconds and is turned into milliseconds here, for
                        // example open_time 5 gives a 5000 ms delay.
                        time = tm.data.open_time * 1000
                        is_demand = tm.data.is_demand
                    }
                    // Posted on the shared handler rather than run at once, so the splash stays up
                    // for the server-chosen time and leaving early cancels the check.
                    handler.postDelayed({
                        checkServicePrivate()
                    }, time.toLong())
                }

                override fun onError(meg: String?) {
                    Logger.d("test","获取支付信息 meg:"+meg)
                    // A failed request still moves on after the fixed delay, so is_demand keeps
                    // whatever value it already had, -1 on a first run.
                    intentTime()
                }

            })
    }


    /**
     * Waits the same 3000 ms as the default in getTime before running the agreement check.
     */
    private fun intentTime() {
        handler.postDelayed({
            checkServicePrivate()
        }, 3000)
    }

    /**
     * 查看协议
     */
    @SuppressLint("SetTextI18n")
    private fun checkServicePrivate(){
        // When this flag is set, the agreement dialog is shown first. Accepting clears the flag
        // (consent given) and continues; cancelling finishes the activity without opening any other
        // screen.
        if (SaveUtil.`private`){
            ServiceDialog(this).builder()
                .setOnClickItemListener(object : ServiceDialog.OnClickItemListener{
                    override fun onItemClick() {
                        SaveUtil.`private` = false
                        // On this path the ad SDK is set up only after the user accepts the
                        // agreement.
                        TTAdManagerHolder.init(this@SplashActivity)
                        // Only is_demand 1 initialises the chat preferences and helper and opens
                        // the guide. Any other value, including -1 after a failed time request,
                        // opens the ad screen.
                        if (is_demand == 1) {
                            Preferences.init(this@SplashActivity)
                            DemoHelper.getInstance().init(this@SplashActivity)
                            startActivity(Intent(this@SplashActivity, GuideActivity::class.java))
                        }else{
                            startActivity(Intent(this@SplashActivity, SplashAdActivity::class.java))
                        }

                        // Finishing after startActivity removes the splash, so pressing back does
                        // not return to it.
                        finish()
                    }
                })
                .setOnCancelListener(object : ServiceDialog.OnCancelClickListener{
                    override fun onCancelClick() {
                        finish()
                    }
                })
                .show()
        }else{
            // With no pending agreement, the ad screen opens directly and none of the
            // accept-branch initialisation runs here.
            startActivity(Intent(this, SplashAdActivity::class.java))
            finish()
        }
    }



    /**
     * 跳转主页面
     */
    private fun gotoHome() {
        // Finishing keeps the splash out of the back stack.
        startActivity(Intent(this, HomeActivity::class.java))
        finish()
    }

    /**
     * 请求用户详情
     */
    @SuppressLint("SetTextI18n")
    private fun requestUserDetail(loginNum:Int) {
        val map = JSONObject()
        map.put("token", SaveUtil.getToken())
        Logger.d("test","用户详情 json:"+map)
        OkHttpUtils.getInstance().postJson(ApiConfig.requestUserDetail,map.toString(),object : OkHttpUtils.HttpCallBack{
            override fun onSuccess(data: JSONObject) {
                Logger.d("test","用户详情+++++++++++++++ data:"+data)
                val userBean = Gson().fromJson(data.toString(), UserDetailBean::class.java)
                // Without a data object there is nothing to check, so the user goes home.
                if (userBean.data==null){
                    val it = Intent(this@SplashActivity,HomeActivity::class.java)
                    startActivity(it)
                    finish()
                    return
                }
                if (userBean.data.member_time == null){
                    //判断是否登陆
                    if (userBean.data.login_num > loginNum || userBean.data.is_tourist == 1){
                        val it = Intent(this@SplashActivity,HomeActivity::class.java)
                        startActivity(it)
                        finish()
                    }else{
                        val it = Intent(this@SplashActivity,VipActivity::class.java)
                        // Marks the VIP screen as opened from this login check.
                        it.putExtra("login","login")
                        startActivity(it)
                        finish()
                    }
                }else{
                    // A non-null member_time skips the login-count check entirely.
                    val it = Intent(this@SplashActivity,HomeActivity::class.java)
                    startActivity(it)
                    finish()
                }
            }

            override fun onError(meg: String?) {
                // A failed request never blocks startup; the user falls through to home.
                val it = Intent(this@SplashActivity,HomeActivity::class.java)
                startActivity(it)
                finish()
            }

        })

    }

    /**
     * 获取渠道
     */
    private fun requestChannel() {
        val map = JSONObject()
        map.put("token", SaveUtil.getToken())
        map.put("app_id", 213)
        // Sends the build flavor, so the server can return channel settings for this build.
        map.put("code",APKVersionCodeUtils.getFlavor())
        Logger.d("test", "获取支付信息+++++ json:$map")
        OkHttpUtils.getInstance().postJson(ApiConfig.requestChannel,
            map.toString(),
            object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "获取支付信息+++++ data:$data")
                    val channelBean = Gson().fromJson(data.toString(), ChannelBean::class.java)
                    // isNullOrEmpty treats both a missing list and an empty list as "no channel".
                    if (!channelBean.data.isNullOrEmpty()) {
                        // Only the first channel entry is read; a null or empty list goes home
                        // below. Status 1 checks the user against statusNum, and -1 goes home. Any
                        // other status starts nothing and leaves this screen open.
                        when(channelBean.data[0].status){
                            1->{
                                //登陆
                                requestUserDetail(channelBean.data[0].statusNum)
                            }
                            -1->{
                                val it = Intent(this@SplashActivity,HomeActivity::class.java)
                                startActivity(it)
                                finish()
                            }
                        }

                    }else{
                        val it = Intent(this@SplashActivity,HomeActivity::class.java)
                        startActivity(it)
                        finish()
                    }
                }

                override fun onError(meg: String?) {
                    // As with the user-detail request, any network failure sends the user home.
                    val it = Intent(this@SplashActivity,HomeActivity::class.java)
                    startActivity(it)
                    finish()
                }

            })
    }


}
