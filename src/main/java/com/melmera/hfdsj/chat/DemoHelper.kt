package com.melmera.hfdsj.chat

import android.content.Context
import com.hyphenate.chat.ChatClient

/**
 * Sets up the customer-service chat client with the app key that Preferences holds.
 */
class DemoHelper private constructor() {

    /**
     * Preferences.init must run first. Otherwise reading appKey throws, because its lateinit
     * preferences are not yet set.
     */
    fun init(context: Context) {
        ChatClient.getInstance().init(context, Preferences.appKey)
    }

    companion object {
        private val instance = DemoHelper()

        @JvmStatic
        fun getInstance(): DemoHelper = instance
    }
}
