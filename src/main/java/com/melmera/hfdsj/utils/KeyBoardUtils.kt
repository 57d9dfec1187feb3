/*
 * Reports whether the soft keyboard is showing by reading IME visibility from the root window
 * insets; missing insets count as hidden.
 */
package com.melmera.hfdsj.utils

import android.app.Activity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

object KeyBoardUtils {

    //软键盘是否显示
    fun isSoftInputShow(activity: Activity): Boolean =
        ViewCompat.getRootWindowInsets(activity.window.decorView)
            ?.isVisible(WindowInsetsCompat.Type.ime()) == true
}
