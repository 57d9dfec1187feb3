package com.melmera.hfdsj.advertisement

import android.content.Context
import com.bytedance.sdk.openadsdk.TTAdManager
import com.bytedance.sdk.openadsdk.TTAdSdk

/**
 * Starts the Pangle ad SDK once, with the app's ad id, and hands on its ad manager.
 */
object TTAdManagerHolder {

    private const val APP_ID = "YOUR_APP_ID"

    /** Called from the application and from the splash screens; only the first call starts the SDK. */
    fun init(context: Context) {
        // isInitSuccess guards against a second init, since both the application and the splash
        // screens call this.
        if (!TTAdSdk.isInitSuccess()) {
            // The application context is passed so no activity is handed to the SDK.
            TTAdSdk.init(context.applicationContext, APP_ID)
        }
    }

    fun get(): TTAdManager = TTAdSdk.getAdManager()
}
