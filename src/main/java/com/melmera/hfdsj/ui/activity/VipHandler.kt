/*
 * A Handler subclass whose handleMessage takes no action on any message.
 */
package com.melmera.hfdsj.ui.activity

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Message

class VipHandler :Handler(){
    @SuppressLint("HandlerLeak")
    override fun handleMessage(msg: Message) {
    }
}
