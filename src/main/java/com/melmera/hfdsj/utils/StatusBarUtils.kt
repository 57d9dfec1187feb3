package com.melmera.hfdsj.utils

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager

object StatusBarUtils {

    /**
     * Dark status bar icons and text, readable over the light toolbars.
     */
    fun setWindowStatusBarTitleColor(activity: Activity) {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from API 23 on. OR-ing keeps the flags already
        // set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView = activity.window.decorView
            decorView.systemUiVisibility = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }

    /**
     * Transparent status bar with the layout drawn beneath it; setTop makes room with the
     * status bar height.
     */
    fun setWindowStatusTransparent(activity: Activity) {
        val window = activity.window
        // A translucent status bar would ignore statusBarColor, and
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for the colour to apply.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // LAYOUT_FULLSCREEN draws content under the status bar. LAYOUT_STABLE keeps the insets
        // from changing as bars show or hide.
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.statusBarColor = Color.TRANSPARENT
    }

    fun getStatusBarHeight(context: Context): Int {
        // getIdentifier returns 0 when the dimen is missing, and the height is then 0.
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }
}
