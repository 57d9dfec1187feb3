/*
 * Forwards to android.util.Log.d with the same tag and message.
 */
package com.melmera.hfdsj.utils

import android.util.Log

/**
 * Debug log output.
 */
object Logger {
    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }
}
