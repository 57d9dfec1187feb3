/*
 * Drives the first home tab: initView wires each button in layout_home_1 to an activity launch,
 * and loadUserProfile fills in names and avatars on the customer service chat screen. The photo,
 * video and document buttons each start one of three activities. They tell it what to list only
 * through a "file" string extra. The two customer service entries share one flow: if ChatClient
 * reports an earlier login, they register loadUserProfile as the chat's profile provider and then
 * open MyChatActivity. initData and start are empty, so all behaviour here comes from taps.
 */
package com.melmera.hfdsj.ui.activity.home

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.melmera.hfdsj.R
import com.melmera.hfdsj.base.BaseFragment
import com.melmera.hfdsj.bean.LoginResponse
import com.melmera.hfdsj.bean.PublicBean
import com.melmera.hfdsj.chat.MyChatActivity
import com.melmera.hfdsj.ui.activity.engineers.EngineersListActivity
import com.melmera.hfdsj.ui.activity.file.DocumentActivity
import com.melmera.hfdsj.ui.activity.file.PhotoActivity
import com.melmera.hfdsj.ui.activity.file.VideoActivity
import com.melmera.hfdsj.ui.adapter.FunctionAdapter
import com.melmera.hfdsj.utils.SaveUtil
import com.melmera.hfdsj.utils.click
import com.google.gson.Gson
import com.hyphenate.chat.ChatClient
import com.hyphenate.chat.Message
import com.hyphenate.helpdesk.easeui.UIProvider
import com.hyphenate.helpdesk.easeui.util.IntentBuilder
import com.hyphenate.helpdesk.model.MessageHelper
import kotlinx.android.synthetic.main.layout_home_1.*

class Home1Fragment : BaseFragment() {

    companion object {
        /**
         * Takes no arguments and sets none, so the fragment carries no Bundle state.
         */
        fun newInstance(): Home1Fragment {
            return Home1Fragment()
        }
    }

    private val recommendList: MutableList<PublicBean> = mutableListOf()
    private val otherList: MutableList<PublicBean> = mutableListOf()
    private val pdfList: MutableList<PublicBean> = mutableListOf()
    private val fileList: MutableList<PublicBean> = mutableListOf()
    private val ImgList: MutableList<PublicBean> = mutableListOf()
    private val CadList: MutableList<PublicBean> = mutableListOf()
    private val bookList: MutableList<PublicBean> = mutableListOf()
    private val compressList: MutableList<PublicBean> = mutableListOf()
    private val list: MutableList<PublicBean> = mutableListOf()

    private var recommendAdapter = FunctionAdapter()

    private var path = ""
    private var num = 0
    private var intent: Intent? = null


    // The synthetic import of layout_home_1 resolves the view IDs used in initView against this
    // layout.
    override fun layoutId(): Int = R.layout.layout_home_1


    override fun initView() {
        //客服
        img_top.click {
            // When ChatClient reports no earlier login the tap does nothing; there is no fallback
            // or message.
            if (ChatClient.getInstance().isLoggedInBefore()) {
                // The provider is registered before the chat screen starts, so that screen gets
                // names and avatars from loadUserProfile; it is registered again on every tap.
                UIProvider.getInstance().setUserProfileProvider { context, message, view, viewById ->
                    loadUserProfile(context, message, view, viewById)
                }
                // Builds the chat intent for MyChatActivity with the screen title and sender
                // nicknames turned on.
                val intent = IntentBuilder(activity).setTargetClass(MyChatActivity::class.java)
                        .setServiceIMNumber("YOUR_SERVICE_IM_NUMBER").setTitleName("客服").setShowUserNick(true).build()
                startActivity(intent)
            }
        }
        //QQ图片
        home_bt1.click {
            // The four photo buttons all open PhotoActivity and differ only in the "file" extra:
            // "qqimg", "wximg", "img" and "allimg".
            val intent = Intent(activity, PhotoActivity::class.java)
            intent.putExtra("file", "qqimg")
            startActivity(intent)
        }
        //微信图片
        home_bt2.click {
            val intent = Intent(activity, PhotoActivity::class.java)
            intent.putExtra("file", "wximg")
            startActivity(intent)
        }
        //相册
        home_bt3.click {
            val intent = Intent(activity, PhotoActivity::class.java)
            intent.putExtra("file", "img")
            startActivity(intent)
        }
        //相册
        home_bt4.click {
            val intent = Intent(activity, PhotoActivity::class.java)
            intent.putExtra("file", "allimg")
            startActivity(intent)
        }

        //微信视频
        home_bt5.click {
            // The four video buttons open VideoActivity keyed by "wxVideo", "qqVideo", "ddVideo"
            // and "video"; Home2Fragment uses the same button IDs and keys.
            val intent = Intent(activity, VideoActivity::class.java)
            intent.putExtra("file", "wxVideo")
            startActivity(intent)
        }
        //QQ视频
        home_bt6.click {
            val intent = Intent(activity, VideoActivity::class.java)
            intent.putExtra("file", "qqVideo")
            startActivity(intent)
        }
        //钉钉视频
        home_bt7.click {
            val intent = Intent(activity, VideoActivity::class.java)
            intent.putExtra("file", "ddVideo")
            startActivity(intent)
        }
        //相册视频
        home_bt8.click {
            val intent = Intent(activity, VideoActivity::class.java)
            intent.putExtra("file", "video")
            startActivity(intent)
        }

        //word
        home_bt9.click {
            // The three document buttons pass "word", "ppt" or "pdf" to DocumentActivity in the
            // same "file" extra.
            val intent = Intent(activity, DocumentActivity::class.java)
            intent.putExtra("file", "word")
            startActivity(intent)
        }
        //ppt
        home_bt10.click {
            val intent = Intent(activity, DocumentActivity::class.java)
            intent.putExtra("file", "ppt")
            startActivity(intent)
        }
        //pdf
        home_bt11.click {
            val intent = Intent(activity, DocumentActivity::class.java)
            intent.putExtra("file", "pdf")
            startActivity(intent)
        }
        //客服
        home1_phone.click {
            // Same chat flow as img_top, so a change to the service number, title or provider has
            // to be made in both handlers.
            if (ChatClient.getInstance().isLoggedInBefore()) {
                UIProvider.getInstance().setUserProfileProvider { context, message, view, viewById ->
                    loadUserProfile(context, message, view, viewById)
                }
                val intent = IntentBuilder(activity).setTargetClass(MyChatActivity::class.java)
                        .setServiceIMNumber("YOUR_SERVICE_IM_NUMBER").setTitleName("客服").setShowUserNick(true).build()
                startActivity(intent)
            }
        }


        // Opens the engineer list without extras.
        home1_engineers_list.click {
            val intent = Intent(activity, EngineersListActivity::class.java)
            startActivity(intent)
        }
    }

    // Empty: nothing is fetched for this tab.
    override fun initData() {

    }

    override fun start() {

    }

    // Sets nickname and avatar for chat messages: agent info for received ones, the logged-in user for sent ones
    private fun loadUserProfile(context: Context, message: Message, imageView: ImageView?, textView: TextView?) {
        // Received messages take agent data; every other direction is treated as the logged-in
        // user's own message.
        if (message.direct() == Message.Direct.RECEIVE) {
            val agentInfo = MessageHelper.getAgentInfo(message)
            val officialAccount = message.officialAccount
            if (textView != null) {
                // The sender ID is written first as a fallback and is replaced only when the agent
                // info has a non-empty nickname.
                textView.text = message.from()
                if (agentInfo != null && !TextUtils.isEmpty(agentInfo.nickname)) {
                    textView.text = agentInfo.nickname
                }
            }

            if (imageView != null) {
                // The default avatar is set first, so it stays when neither an official account
                // image nor an agent avatar is present.
                imageView.setImageResource(R.drawable.hd_default_avatar)
                if (officialAccount != null) {
                    var officialHeaderUrl = officialAccount.img
                    if (!TextUtils.isEmpty(officialHeaderUrl)) {
                        if (!officialHeaderUrl.startsWith("http")) {
                            officialHeaderUrl = "http:" + officialHeaderUrl
                        }
                        Glide.with(context).load(officialHeaderUrl).apply(RequestOptions.placeholderOf(R.drawable.hd_default_avatar).diskCacheStrategy(
                                DiskCacheStrategy.ALL)).into(imageView)
                    }
                }

                // When the agent has an avatar it is loaded into the same view after the official
                // account image; Glide replaces the earlier request for that view, so the
                // circle-cropped agent avatar is what stays shown.
                if (agentInfo != null && !TextUtils.isEmpty(agentInfo.avatar)) {
                    var headerUrl = agentInfo.avatar
                    if (!TextUtils.isEmpty(headerUrl)) {
                        if (!headerUrl.startsWith("http")) {
                            headerUrl = "http:" + headerUrl
                        }
                        Glide.with(context).load(headerUrl).apply(RequestOptions.placeholderOf(R.drawable.hd_default_avatar).diskCacheStrategy(
                                DiskCacheStrategy.ALL).circleCrop()).into(imageView)

                        return
                    }
                }
            }
        } else {
            // The user's own avatar comes from the stored login data; if nothing is stored the
            // image view is left untouched.
            if (!SaveUtil.getUserBean().isNullOrEmpty()) {
                // The stored value is JSON for LoginResponse.UserBean and is parsed again on every
                // call.
                val userBean = Gson().fromJson(SaveUtil.getUserBean(), LoginResponse.UserBean::class.java)
                Glide.with(context).load(userBean.avatar).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.hd_default_avatar).into(imageView!!)

            }
        }
    }

}
