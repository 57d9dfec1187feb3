/*
 * Runs the launch splash screen: it fetches an ad timeout from the server, loads a splash ad with
 * that timeout, and once the ad ends or fails it decides between a consent dialog, the login
 * screen and the home screen. Control goes from initData to getTime, whose success callback builds
 * the request in getAdSlot, while a failed request schedules checkServicePrivate through the
 * handler instead. The ad listener routes every ending (error, timeout, skip, time over) into
 * checkServicePrivate, the single place that starts the next activity. A second chain,
 * requestChannel then requestUserDetail, sends the user to the VIP page or home from a server
 * status and the user's login count.
 */
package com.melmera.hfdsj.advertisement

import android.content.Intent
import android.os.Handler
import android.util.DisplayMetrics
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.annotation.MainThread

import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAppDownloadListener
import com.bytedance.sdk.openadsdk.TTSplashAd
import com.melmera.hfdsj.R
import com.melmera.hfdsj.base.BaseActivity
import com.melmera.hfdsj.bean.ChannelBean
import com.melmera.hfdsj.bean.UserDetailBean
import com.melmera.hfdsj.bean.VipSetBean
import com.melmera.hfdsj.constant.ApiConfig
import com.melmera.hfdsj.ui.activity.VipActivity
import com.melmera.hfdsj.ui.activity.home.HomeActivity
import com.melmera.hfdsj.ui.activity.login.LoginActivity
import com.melmera.hfdsj.ui.view.ServiceDialog
import com.melmera.hfdsj.utils.APKVersionCodeUtils
import com.melmera.hfdsj.utils.OkHttpUtils
import com.melmera.hfdsj.utils.SaveUtil
import com.melmera.hfdsj.utils.isNotNull
import com.google.gson.Gson

import org.json.JSONObject

/**
 * 开屏广告页：先获取开屏广告时长，再加载开屏广告，广告结束后进行隐私协议检查并进入登录页或首页。
 */
class SplashAdActivity :  BaseActivity() {

    /**
     * Created in initView and dereferenced with !! in getAdSlot, so initView must have run before
     * getTime's success callback arrives.
     */
    private var mTTAdNative: TTAdNative? = null

    /**
     * Only read in getAdSlot; nothing here sets it to true, so the full-size branch is the one
     * taken.
     */
    private var mIsHalfSize: Boolean = false     //是否半屏开屏广告
    private var mIsExpress: Boolean = false      //是否请求模板广告
    private var mIsSplashClickEye: Boolean = false// 是否支持SplashClickEye
    /**
     * Milliseconds; the 3000 default stays when the server returns no data, otherwise getTime
     * replaces it with open_time seconds times 1000.
     */
    private var AD_TIME_OUT = 3000
    private val mCodeId = "YOUR_SPLASH_CODE_ID"
    // Holds the delayed privacy check, so leaving the screen before it runs can drop it.
    private val handler = Handler()



    /**
     * Starts the whole chain; nothing is shown or navigated until getTime's request answers.
     */
    override fun initData() {
        getTime()
    }

    override fun start() {
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops a pending delayed checkServicePrivate so it cannot start an activity after this
        // one is destroyed.
        handler.removeCallbacksAndMessages(null)
    }

    override fun initView() {

        //创建TTAdNative对象
        mTTAdNative = TTAdManagerHolder.get().createAdNative(this)

    }

    override fun layoutId(): Int {
        return R.layout.activity_splashad
    }

    /**
     * 创建开屏广告请求参数AdSlot并请求开屏广告。
     * setCodeId()设置广告位id, setExpressViewAcceptedSize设置模板广告大小(dp), setImageAcceptedSize设置图片大小(px)
     */
    private fun getAdSlot() {
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getRealMetrics(dm)
        // The template size is given in dp and the image size in px, so width is read in both
        // units.
        val mExpressViewWidth = UIUtils.getScreenWidthDp(this)// 单位dp
        val realScreenWidthPx = UIUtils.getScreenWidthInPx(this)// 单位px

        // Treated as pixels: converted with px2dip for the template height, passed unchanged as
        // the image height.
        val mExpressViewHeight = UIUtils.getScreenHeight(this)

        var adSlot: AdSlot? = null
        // For example, a 2000 px height gives an image height of 1600 px and a template height of
        // px2dip(2000) times 4/5 in dp.
        if (mIsHalfSize) {
            // 半屏时高度按4/5计算
            adSlot = AdSlot.Builder().setCodeId(mCodeId)
                .setExpressViewAcceptedSize(mExpressViewWidth.toFloat(), UIUtils.px2dip(this,mExpressViewHeight).toFloat() * 4 / 5.0f)
                .setImageAcceptedSize(realScreenWidthPx, (mExpressViewHeight * 4 / 5.0f).toInt())
                .build()
        } else {
            adSlot = AdSlot.Builder().setCodeId(mCodeId)
                .setExpressViewAcceptedSize(mExpressViewWidth.toFloat(),UIUtils.px2dip(this,mExpressViewHeight).toFloat())
                .setImageAcceptedSize(realScreenWidthPx, mExpressViewHeight).build()

        }

        //创建开屏广告请求回调监听
        val listener: TTAdNative.SplashAdListener = object :
            TTAdNative.SplashAdListener {
            @MainThread
            override fun onError(code: Int, message: String) {
                // After the toast, navigation continues at once, so a failed ad never blocks
                // launch.
                showToast(message)
                checkServicePrivate()
            }

            @MainThread
            override fun onTimeout() {
                showToast("\u5f00\u5c4f\u5e7f\u544a\u52a0\u8f7d\u8d85\u65f6")
                checkServicePrivate()
            }

            //请求成功
            override fun onSplashAdLoad(ad: TTSplashAd?) {
                // A null ad returns without calling checkServicePrivate, so this callback starts
                // no navigation.
                if (ad == null) {
                    return
                }
                //获取SplashView
                val view = ad.splashView
                // The view is added only if the ad has one, the container exists and the activity
                // is not finishing; otherwise navigation starts right away, while the listeners
                // below are still attached.
                if (view != null && findViewById<View?>(R.id.mSplashContainer) != null && !this@SplashAdActivity.isFinishing) {
                    // Clears the container first so only one splash view is in it.
                    findViewById<FrameLayout>(R.id.mSplashContainer).removeAllViews()
                    //把SplashView 添加到ViewGroup中,注意开屏广告view：width >=70%屏幕宽；height >=50%屏幕高
                    findViewById<FrameLayout>(R.id.mSplashContainer).addView(view)
                } else {
                    checkServicePrivate()
                }
                //设置SplashView的交互监听器
                ad.setSplashInteractionListener(object :
                    TTSplashAd.AdInteractionListener {
                    override fun onAdClicked(view: View, type: Int) {
                        showToast("\u5f00\u5c4f\u5e7f\u544a\u70b9\u51fb")
                    }

                    override fun onAdShow(view: View, type: Int) {
                    }

                    override fun onAdSkip() {
                        showToast("\u5f00\u5c4f\u5e7f\u544a\u8df3\u8fc7")
                        // Skipping and running out of time both end the splash the same way,
                        // through checkServicePrivate.
                        checkServicePrivate()
                    }

                    override fun onAdTimeOver() {
                        checkServicePrivate()
                    }
                })
                // 4: 下载类广告
                if (ad.interactionType == 4) {
                    ad.setDownloadListener(object :
                        TTAppDownloadListener {
                        // Per-listener flag that limits the downloading toast to the first
                        // progress callback.
                        var hasShow: Boolean = false
                        override fun onIdle() {}
                        override fun onDownloadActive(totalBytes: Long, currBytes: Long, fileName: String, appName: String) {
                            if (!hasShow) {
                                showToast("\u4e0b\u8f7d\u4e2d...")
                                hasShow = true
                            }
                        }

                        override fun onDownloadPaused(totalBytes: Long, currBytes: Long, fileName: String, appName: String) {
                            showToast("\u4e0b\u8f7d\u6682\u505c...")
                        }

                        override fun onDownloadFailed(totalBytes: Long, currBytes: Long, fileName: String, appName: String) {
                            showToast("\u4e0b\u8f7d\u5931\u8d25...")

                        }

                        override fun onDownloadFinished(totalBytes: Long, fileName: String, appName: String) {
                            showToast("\u4e0b\u8f7d\u5b8c\u6210...")

                        }

                        override fun onInstalled(fileName: String, appName: String) {
                            showToast("\u5b89\u88c5\u5b8c\u6210...")

                        }
                    })
                }

                // Shows the ad container and hides splashLin; this runs even when the else branch
                // above did not add a view.
                findViewById<FrameLayout>(R.id.mSplashContainer).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.splashLin).visibility = View.GONE

            }
        }
        /**
         * 请求开屏广告，超时时间为AD_TIME_OUT毫秒
         */
        mTTAdNative!!.loadSplashAd(adSlot, listener, AD_TIME_OUT)
    }

    fun showToast(msg: String) {
    }

    //获取开屏广告超时时间
    private fun getTime() {
        val json = JSONObject()
        // The app id 213 is fixed here and sent again by requestChannel.
        json.put("app_id", 213)
        OkHttpUtils.getInstance().postJson(ApiConfig.requestOpenTime, json.toString(), object :
            OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                // If data is null, AD_TIME_OUT keeps its previous value and the ad is still
                // requested.
                val vipSetBean = Gson().fromJson(data.toString(), VipSetBean.DataBeanX::class.java)
                if (vipSetBean.data != null) {
                    val openTime = vipSetBean.data.open_time
                    // Example: open_time 5 gives 5000 ms; open_time 0 passes a timeout of 0 to the
                    // ad request.
                    AD_TIME_OUT = openTime * 1000
                }


                getAdSlot()
            }

            override fun onError(meg: String?) {
                val log = "\u83b7\u53d6\u652f\u4ed8\u4fe1\u606f meg:$meg"
                // No ad is requested on this path; the user moves on after a fixed three-second
                // wait.
                intentTime()
            }
        })
    }

    /**
     * 延迟3秒后进行隐私协议检查
     */
    private fun intentTime() {
        // The handler is bound to the main looper, where this activity is created.
        handler.postDelayed({ checkServicePrivate() }, 3000)
    }



    //隐私协议

    fun checkServicePrivate() {
        // When SaveUtil.private is true, the dialog is shown, and agreeing clears the flag
        // (consent given) and always opens login, whatever the token.
        if (SaveUtil.private) {
            // Shown only while SaveUtil.private is true; agreeing and cancelling are the only two
            // ways forward.
            ServiceDialog(this).builder().setOnClickItemListener(object: ServiceDialog.OnClickItemListener{
                override fun onItemClick() {
                    // The flag is cleared before login starts, so later launches skip the dialog
                    // and use the token check.
                    SaveUtil.private = false
                    startActivity(Intent(this@SplashAdActivity, LoginActivity::class.java))
                    finish()
                }
            }).setOnCancelListener(object : ServiceDialog.OnCancelClickListener{
                override fun onCancelClick() {
                    // Cancelling finishes without clearing the flag, so the dialog appears again
                    // on the next launch.
                    finish()
                }
            }).show()
        }
        else {
            // When isNotNull reports false for the token, login is required; otherwise the saved
            // session goes straight to home.
            if(!SaveUtil.token.isNotNull()){
                startActivity(Intent(this@SplashAdActivity, LoginActivity::class.java))
                finish()
            }else{
                startActivity(Intent(this, HomeActivity::class.java))
                finish()

            }
        }
    }


    private fun gotoHome() {
        // Same home navigation as the token branch of checkServicePrivate, finishing this screen
        // so back does not return to it.
        startActivity(Intent(this, HomeActivity::class.java))
        finish()
    }

    //用户详情
    private fun requestUserDetail(loginNum:Int) {
        val json = JSONObject()
        // The user is identified only by the saved token.
        json.put("token", SaveUtil.token)
        val log = "\u7528\u6237\u8be6\u60c5 json:$json"
        OkHttpUtils.getInstance().postJson(ApiConfig.requestUserDetail,json.toString(),object :
            OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                val dataLog = "\u7528\u6237\u8be6\u60c5 data:$data"
                val userDetailBean = Gson().fromJson(data.toString(),UserDetailBean::class.java)
                // With no user data there is nothing to test, so the user goes home.
                if(userDetailBean.data == null){
                    val intent = Intent(this@SplashAdActivity, HomeActivity::class.java)
                    startActivity(intent)
                    finish()
                    return
                }
                // VIP only when all three hold. Example: loginNum 3, login_num 2, member_time
                // null, is_tourist 0 goes to VIP; login_num 4, or is_tourist 1, goes home.
                if (userDetailBean.data.member_time == null && userDetailBean.data.login_num <= loginNum && Integer.valueOf(userDetailBean.data.is_tourist) != 1 ) {
                    //未开通会员且登录次数未超过免费次数时进入会员页面
                    val intent = Intent(this@SplashAdActivity, VipActivity::class.java)
                    // Marks the VIP page as opened from this launch flow.
                    intent.putExtra("login", "login")
                    startActivity(intent)
                    finish()
                } else {
                    val intent = Intent(this@SplashAdActivity, HomeActivity::class.java)
                    startActivity(intent)
                    finish()
                }
            }

            override fun onError(meg: String?) {
                // A failed user-detail request falls back to home rather than blocking launch.
                val intent = Intent(this@SplashAdActivity, HomeActivity::class.java)
                startActivity(intent)
                finish()

            }
        })

    }

    //获取支付信息
    private fun requestChannel(){
        val json = JSONObject()
        json.put("token", SaveUtil.token)
        json.put("app_id", 213)
        // The request also carries the build flavor from APKVersionCodeUtils, so the answer can
        // depend on the build.
        json.put("code", APKVersionCodeUtils.getFlavor())
        val log = "\u83b7\u53d6\u652f\u4ed8\u4fe1\u606f+++++ json:$json"
        OkHttpUtils.getInstance().postJson(ApiConfig.requestChannel,json.toString(),object :
            OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                val dataLog = "\u83b7\u53d6\u652f\u4ed8\u4fe1\u606f+++++ data:$data"
                val channelBean = Gson().fromJson(data.toString(),ChannelBean::class.java)
                if(!channelBean.data.isNullOrEmpty()){
                    // Only the first entry of data is read; a null or empty list goes home below.
                    // A status other than -1 or 1 starts nothing and leaves the activity open.
                    when(channelBean.data[0].status){
                        -1 -> {
                            val intent = Intent(this@SplashAdActivity, HomeActivity::class.java)
                            startActivity(intent)
                            finish()
                        }
                        1 ->{
                            // statusNum becomes the login-count limit that requestUserDetail
                            // compares with login_num.
                            requestUserDetail(channelBean.data[0].statusNum)
                        }
                    }

                }else{
                    val intent = Intent(this@SplashAdActivity, HomeActivity::class.java)
                    startActivity(intent)
                    finish()
                }

            }

            override fun onError(meg: String?) {
                // Any network failure of the channel request also ends on the home screen.
                val intent = Intent(this@SplashAdActivity, HomeActivity::class.java)
                startActivity(intent)
                finish()
            }
        })

    }
}
