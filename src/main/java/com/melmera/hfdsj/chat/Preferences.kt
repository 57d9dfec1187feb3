package com.melmera.hfdsj.chat

import android.content.Context
import android.content.SharedPreferences

/**
 * Settings of the customer-service chat; init must run before DemoHelper.init reads them.
 */
object Preferences {
    private lateinit var preferences: SharedPreferences

    fun init(context: Context) {
        preferences = context.applicationContext.getSharedPreferences("chat_preferences", Context.MODE_PRIVATE)
    }

    /**
     * Falls back to the placeholder key when none is stored. Reading before init throws.
     */
    val appKey: String
        get() = preferences.getString("app_key", null) ?: "YOUR_KEFU_APP_KEY"
}
