package com.melmera.hfdsj.utils

import android.app.Activity
import android.content.Context
import android.os.Build

object DensityUtil {

    /**
     * True when the activity runs in a split or freeform window, where it does not sit under the
     * status bar.
     */
    fun isSmallWindow(activity: Activity): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity.isInMultiWindowMode

    /**
     * Adding 0.5 rounds to the nearest pixel: 10dp at density 2.75 is 27.5, plus 0.5 gives 28.
     */
    fun dip2px(context: Context, dp: Int): Int =
        (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
