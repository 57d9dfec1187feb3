/*
 * Plays the video URL passed in the launching intent and, for users with a token but no
 * membership, cuts playback off after 3 seconds and offers a dialog leading to VipActivity. The
 * cutoff travels as a handler message with what 1: onResume and taps on lin queue it, while
 * onPause and onDestroy remove it.
 */
package com.melmera.hfdsj.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.view.View

import cn.jzvd.Jzvd

import com.melmera.hfdsj.R
import com.melmera.hfdsj.base.BaseActivity
import com.melmera.hfdsj.utils.SaveUtil
import com.melmera.hfdsj.utils.click
import com.melmera.hfdsj.utils.isNotNull
import com.mumu.dialog.MMAlertDialog
import kotlinx.android.synthetic.main.activity_play_video.*

class PlayVideoActivity : BaseActivity() {


    private val handler = @SuppressLint("HandlerLeak")
    object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Releases all players, shows lin again and opens the dialog, whose confirm button
            // starts VipActivity.
            if (msg.what == 1) {
                Jzvd.releaseAllVideos()
                lin.visibility = View.VISIBLE
                MMAlertDialog.showDialog(this@PlayVideoActivity, "提示", "您暂时只能查看3秒视频\n是否前往充值会员", "取消", "确定", false, { dialog, which ->
                    dialog.dismiss()
                }) { dialog, which ->
                    startActivity(Intent(this@PlayVideoActivity, VipActivity::class.java))
                    dialog.dismiss()
                }
            }
        }
    }
    var url = ""
    override fun initData() {
        // A missing extra leaves url empty rather than null.
        url = intent.getStringExtra("url") ?: ""
    }

    override fun layoutId(): Int {
        return R.layout.activity_play_video
    }

    override fun initView() {
        toolbar_left_image_back.visibility = View.VISIBLE
        toolbar_left_image_back.click {
            finish()
        }
        jz_video.setUp(url, "")
        jz_video.startVideo()

        lin.click {
            // Logged-in non-members get the upgrade prompt after 3 seconds
            if (isNotNull(SaveUtil.token) && !SaveUtil.member) {
                val message = Message()
                message.what = 1
                handler.sendMessageDelayed(message, 3000)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (isNotNull(SaveUtil.token)) {
            // Members get lin hidden; with no token neither branch runs and lin keeps its layout
            // visibility.
            if (!SaveUtil.member) {
                val message = Message()
                message.what = 1
                handler.sendMessageDelayed(message, 3000)
            } else {
                lin.visibility = View.GONE
            }
        }
    }

    override fun onBackPressed() {
        // When Jzvd handles back itself, for example by leaving fullscreen, the activity stays
        // open.
        if (Jzvd.backPress()) {
            return
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Passing null clears every pending message, so the delayed dialog cannot fire after the
        // activity is gone.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onPause() {
        super.onPause()
        Jzvd.releaseAllVideos()
        // onResume queues the 3 second prompt again
        handler.removeMessages(1)
    }

    override fun start() {
    }
}
