/*
 * Each function reads the context's current display metrics, and the dp conversions divide pixels
 * by the screen density.
 */
package com.melmera.hfdsj.advertisement

import android.content.Context

/**
 * Screen sizes and px/dp conversion for sizing the splash ad.
 */
object UIUtils {

    fun getScreenWidthInPx(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

    fun getScreenWidthDp(context: Context): Float =
        getScreenWidthInPx(context) / context.resources.displayMetrics.density

    /**
     * Adding 0.5 before toInt truncates rounds to the nearest dp: 301 px at density 2.0 gives
     * 150.5 + 0.5 = 151.
     */
    fun px2dip(context: Context, px: Int): Int =
        (px / context.resources.displayMetrics.density + 0.5f).toInt()
}
