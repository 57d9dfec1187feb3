/*
 * Application class that stores the application context in the companion object for static access.
 * At process start it initializes TTAdManagerHolder, chat Preferences and DemoHelper, but only
 * when SaveUtil.getPrivate() returns false. mContext is a lateinit field, so reading it before
 * onCreate throws.
 */
package com.melmera.hfdsj.base

import android.app.Application
import android.content.Context

import com.melmera.hfdsj.advertisement.TTAdManagerHolder
import com.melmera.hfdsj.chat.DemoHelper
import com.melmera.hfdsj.chat.Preferences
import com.melmera.hfdsj.utils.SaveUtil

class BaseApplication : Application() {


    companion object {
        lateinit var mContext: Context
        var TAG = javaClass.simpleName

        lateinit var instance: Application

        private val fontPathRegular = "fonts/PingFang-SC-Regular.otf"
        private val fontPathMedium = "fonts/PingFang-Medium.ttf"
        private val fontPathGlobal = fontPathMedium//全局字体
        private val fontPathBold = "fonts/PingFang Bold.ttf"

    }

    override fun onCreate() {
        super.onCreate()
        mContext = applicationContext

        initUmengSDK()

    }

    private fun initUmengSDK() {
        if (!SaveUtil.getPrivate()) {
            TTAdManagerHolder.init(this)
            //客服
            Preferences.init(this)
            // 初始化SDK
            DemoHelper.getInstance().init(this)
        }
    }
}
