/*
 * Hosts the main screen, where a ViewPager with two fixed fragments stays in step with a
 * RadioGroup tab bar, and runs a membership check that can open VipActivity. Checking a tab moves
 * the pager to that tab's child index. Selecting a page checks the tab at the same index and sets
 * the toolbar title from titleList, so tab order, page order and title order must match. The
 * membership check is a chain of JSON POSTs: the channel reply supplies a login threshold, and the
 * user-detail reply is compared against it. Activity results go on to the first fragment.
 */
package com.melmera.hfdsj.ui.activity.home

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.annotation.RequiresApi
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.melmera.hfdsj.R
import com.melmera.hfdsj.base.BaseActivity
import com.melmera.hfdsj.bean.ChannelBean
import com.melmera.hfdsj.bean.UserDetailBean
import com.melmera.hfdsj.constant.ApiConfig
import com.melmera.hfdsj.ui.activity.VipActivity
import com.melmera.hfdsj.utils.APKVersionCodeUtils
import com.melmera.hfdsj.utils.Logger
import com.melmera.hfdsj.utils.OkHttpUtils
import com.melmera.hfdsj.utils.SaveUtil
import com.google.gson.Gson

import kotlinx.android.synthetic.main.activity_home.*

import org.json.JSONObject

@Suppress("DEPRECATION")
class HomeActivity : BaseActivity() {
    // 用户的Id
    private var userId: Int = 0
    private lateinit var fragments: ArrayList<Fragment>
    private lateinit var titleList: MutableList<String>
    private lateinit var mTabRadioGroup: RadioGroup
    private lateinit var viewPager: ViewPager
    /**
     * Single instances that getItem returns for every page request and that onActivityResult
     * forwards to, so the pager only ever shows these two objects.
     */
    private var home1Fragment = Home1Fragment.newInstance()
    private var home4Fragment = Home4Fragment.newInstance()
    private var PERMISSION_STATUS = 0
    /**
     * Index of the last selected page, written by both page listeners.
     */
    private var pos = 0
    private var permissionFlag: Boolean = true

    override fun layoutId() = R.layout.activity_home
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Replaces the default window transition with the platform fade-in and fade-out
        // animations.
        overridePendingTransition(android.R.anim.fade_in,
            android.R.anim.fade_out)
    }

    override fun initData() {
        toolbar_title.text = ""
        requestMember()
    }

    /**
     * Repeats the membership request each time the screen returns to the foreground, on top of the
     * call in initData.
     */
    override fun onResume() {
        super.onResume()
        requestMember()
    }

    private fun requestChannel() {
        val jsonObject = JSONObject()
        // The body carries the saved token, a fixed app id of 213 and the build flavor as code.
        jsonObject.put("token", SaveUtil.getToken())
        jsonObject.put("app_id", 213)
        jsonObject.put("code", APKVersionCodeUtils.getFlavor())
        Logger.d("test", "判断会员+++++ json:" + jsonObject)
        OkHttpUtils.getInstance().postJson(ApiConfig.requestChannel
            , jsonObject.toString(), object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "判断会员+++++ data:" + data)
                    val channelBean = Gson().fromJson(data.toString(), ChannelBean::class.java)
                    // Only the first entry of the channel data is checked (an empty list checks
                    // nothing). Its statusNum becomes the login threshold passed to
                    // requestUserDetail, and only when its status is 1.
                    if(!channelBean.data.isNullOrEmpty() && channelBean.data[0].status == 1) {
                        requestUserDetail(channelBean.data[0].statusNum)
                    }
                }
                // A failed request is ignored, so no membership prompt follows.
                override fun onError(meg: String?) {

                }
            })

    }

    /**
     * Posts the saved token for the user's details and compares the reply with loginSum taken from
     * the channel reply.
     */
    private fun requestUserDetail(loginSum: Int) {
        val jsonObject = JSONObject()
        jsonObject.put("token", SaveUtil.getToken())
        Logger.d("test", "用户详情 json:" + jsonObject)
        OkHttpUtils.getInstance().postJson(ApiConfig.requestUserDetail
            , jsonObject.toString(), object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "用户详情 data:" + data)
                    val userDetailBean = Gson().fromJson(data.toString(), UserDetailBean::class.java)
                    // A reply without user data asks nothing.
                    if (userDetailBean.data != null && userDetailBean.data.member_time == null){
                        //会员过期
                        if (userDetailBean.data.login_num <= loginSum && userDetailBean.data.is_tourist != 1) {
                            // Reached only when member_time is null, the login count is at most
                            // the threshold and is_tourist isn't 1. With a threshold of 3, a
                            // login_num of 2 opens VipActivity and a login_num of 4 does not.
                            var intent = Intent(this@HomeActivity, VipActivity::class.java)
                            intent.putExtra("login", "login")
                            startActivity(intent)
                        }
                    }
                }
                // Errors are dropped silently here too.
                override fun onError(meg: String?) {

                }
            })
    }

    override fun initView() {
        titleList = ArrayList()
        // Titles are read by page index: page 0 shows an empty title and page 1 shows the second
        // entry.
        titleList.add("")
        titleList.add("文件库")
        titleList.add("我的")

        //关闭标题栏
        toolbar.visibility = View.GONE
        fragments = ArrayList()
        fragments.add(home1Fragment)
        fragments.add(home4Fragment)

        mTabRadioGroup = tabs_rg
        viewPager = vp2_fragment
        // The tab listener and the page listener drive each other. Checking tab j sets the current
        // item to j, and selecting page j checks tab j, which keeps both in step whichever one the
        // user touches.
        mTabRadioGroup.setOnCheckedChangeListener(mOnCheckedChangeListener)
        viewPager.adapter = MainPagerAdapter()
        // A limit equal to the page count keeps both fragments' views alive while switching.
        viewPager.offscreenPageLimit = fragments.size
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            // The cast requires the RadioGroup child at each page index to be a RadioButton and
            // throws otherwise.
            override fun onPageSelected(position: Int) {
                pos = position
                toolbar_title.text = titleList.get(position)
                (mTabRadioGroup.getChildAt(position) as RadioButton).isChecked = true
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
    }

    override fun start() {
    }

    override fun onDestroy() {
        super.onDestroy()
        viewPager.removeOnPageChangeListener(mPageChangeListener)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the first page's fragment receives results.
        home1Fragment.onActivityResult(requestCode, resultCode, data)
    }

    inner class MainPagerAdapter : FragmentPagerAdapter(supportFragmentManager) {

        override fun getItem(position: Int): Fragment {
            when (position) {
                0 -> return home1Fragment
                1 -> return home4Fragment
            }
            // Any position other than 0 or 1 falls back to the first fragment.
            return home1Fragment
        }

        override fun getCount(): Int {
            // The page count is the size of fragments, which is two here.
            return fragments.size
        }

        /**
         * Leaving this empty keeps off-screen fragments attached instead of detaching them.
         */
        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {}
    }

    /**
     * Maps the checked button id to its child index. If no child has that id, as with -1 after the
     * group is cleared, nothing changes.
     */
    private val mOnCheckedChangeListener = RadioGroup.OnCheckedChangeListener { radioGroup, i ->
        val childCount = radioGroup.childCount
        for (j in 0 until childCount) {
            if (radioGroup.getChildAt(j).id == i) {
                viewPager.currentItem = j
                // Every branch hides the toolbar, so the title bar stays hidden on all tabs.
                when (j) {
                    0 -> {
                        toolbar.visibility = View.GONE
                    }
                    1 -> {
                        toolbar.visibility = View.GONE
                    }
                    2 -> toolbar.visibility = View.GONE
                }
                // Stops at the first matching child.
                return@OnCheckedChangeListener
            }
        }
    }

    /**
     * Behaves like the listener registered in initView, and it is this object that onDestroy
     * removes.
     */
    private val mPageChangeListener = object : ViewPager.OnPageChangeListener {

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

        override fun onPageSelected(position: Int) {
            pos = position
            toolbar_title.text = titleList.get(position)
            (mTabRadioGroup.getChildAt(position) as RadioButton).isChecked = true
        }

        override fun onPageScrollStateChanged(state: Int) {}
    }

}
