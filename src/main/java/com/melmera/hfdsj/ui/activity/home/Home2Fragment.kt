/*
 * Drives the second home tab: initView wires buttons in layout_home_2 to activity launches, and no
 * data is loaded. The four video buttons repeat Home1Fragment's, opening VideoActivity with the
 * same "file" extra keys. The top banner opens BrowseActivity and the VIP icon opens VipActivity,
 * neither with extras.
 */
package com.melmera.hfdsj.ui.activity.home

import android.content.Intent

import com.melmera.hfdsj.R
import com.melmera.hfdsj.base.BaseFragment
import com.melmera.hfdsj.bean.PublicBean
import com.melmera.hfdsj.ui.activity.VipActivity
import com.melmera.hfdsj.ui.activity.agreement.BrowseActivity
import com.melmera.hfdsj.ui.activity.file.VideoActivity
import com.melmera.hfdsj.ui.adapter.Home2Adapter
import com.melmera.hfdsj.utils.click
import kotlinx.android.synthetic.main.layout_home_2.*

class Home2Fragment : BaseFragment() {
    companion object {
        fun newInstance(): Home2Fragment {
            return Home2Fragment()
        }
    }

    private var mAdapter = Home2Adapter()
    private val recommendList: MutableList<PublicBean> = mutableListOf()


    override fun layoutId(): Int = R.layout.layout_home_2

    override fun start() {

    }

    override fun initView() {
         home2_top.click {
             val intent = Intent(activity, BrowseActivity::class.java)
             startActivity(intent)
         }
        //微信视频
        home_bt5.click {
            var intent = Intent(activity, VideoActivity::class.java)
            intent.putExtra("file", "wxVideo")
            startActivity(intent)
        }
        //QQ视频
        home_bt6.click {
            var intent = Intent(activity, VideoActivity::class.java)
            intent.putExtra("file", "qqVideo")
            startActivity(intent)
        }
        //钉钉视频
        home_bt7.click {
            var intent = Intent(activity, VideoActivity::class.java)
            intent.putExtra("file", "ddVideo")
            startActivity(intent)
        }
        //相册视频
        home_bt8.click {
            var intent = Intent(activity, VideoActivity::class.java)
            intent.putExtra("file", "video")
            startActivity(intent)
        }

        // Starts the VIP screen with no extras, as the banner above does for BrowseActivity.
        home2_vip_icon.click {
            var intent = Intent(activity, VipActivity::class.java)
            startActivity(intent)
        }


    }

    // Empty: this tab fetches nothing, and everything it does happens in button taps.
    override fun initData() {

    }

    // Adds nothing to the superclass teardown.
    override fun onDestroy() {
        super.onDestroy()
    }

}
