/*
 * Shows one engineer's profile, parsed from JSON passed in the launching intent, and lets the user
 * book that engineer through a help-desk chat. initView does all the work. It parses the engineer
 * and the saved user, fills the header, the text fields and two lists, and then wires the booking
 * button. On an accepted reply to the posted form, the button handler installs a global chat
 * profile provider, sends a booking text to the service number and opens MyChatActivity. onDestroy
 * removes that provider again, and dataBean must be set before any view is filled.
 */
package com.melmera.hfdsj.ui.activity.engineers

import android.content.Intent
import android.text.TextUtils

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.melmera.hfdsj.R
import com.melmera.hfdsj.base.BaseActivity
import com.melmera.hfdsj.bean.EngineerBean
import com.melmera.hfdsj.bean.LoginResponse
import com.melmera.hfdsj.bean.PublicBean
import com.melmera.hfdsj.chat.MyChatActivity
import com.melmera.hfdsj.constant.ApiConfig
import com.melmera.hfdsj.ui.activity.login.LoginActivity
import com.melmera.hfdsj.ui.adapter.EngineersEvaluationAdapter
import com.melmera.hfdsj.ui.adapter.EngineersNoticeAdapter
import com.melmera.hfdsj.utils.OkHttpUtils
import com.melmera.hfdsj.utils.SaveUtil
import com.melmera.hfdsj.utils.click
import com.google.gson.Gson

import com.hyphenate.chat.ChatClient
import com.hyphenate.chat.Message
import com.hyphenate.helpdesk.easeui.UIProvider
import com.hyphenate.helpdesk.easeui.util.IntentBuilder
import com.hyphenate.helpdesk.model.MessageHelper

import kotlinx.android.synthetic.main.activity_engineers_info.*

import org.json.JSONObject

class EngineersInfoActivity : BaseActivity() {
    /**
     * Engineer parsed from the intent's "info" JSON. Every view fill below reads it, and so do the
     * chat title and the booking message.
     */
    lateinit var dataBean: EngineerBean.DataBean.SwitchBean.EngineerBeanX
    /**
     * Logged-in user parsed from the JSON stored by SaveUtil. Only its avatar is used, for sent
     * messages in the chat.
     */
    lateinit var userBean: LoginResponse.UserBean

    /**
     * mAdapter shows the evaluation labels held in mList, and eAdapter shows the user reviews held
     * in eList. The shown code only appends to these lists and never clears them.
     */
    private var mAdapter = EngineersNoticeAdapter()
    private var eAdapter = EngineersEvaluationAdapter()
    private val mList: MutableList<PublicBean> = arrayListOf()
    private val eList: MutableList<PublicBean> = arrayListOf()

    companion object {
        var num = 0
    }

    override fun initView() {

        // Header setup runs only when there is a launching intent. The toolbar gets the theme
        // background, a black title and the VIP back icon.
        if (intent != null) {
            // If "info" is missing, dataBean is never set. The next line then throws
            // UninitializedPropertyAccessException.
            val str = intent.getStringExtra("info")
            if (str != null) {
                dataBean = Gson().fromJson(str, EngineerBean.DataBean.SwitchBean.EngineerBeanX::class.java)
            }
            setTop(dataBean.name)

            toolbar_left_image_back?.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.vip_back_icon
                )
            )
            toolbar?.setBackgroundColor(ContextCompat.getColor(this, R.color.app_theme_bg))
            toolbar_title.setTextColor(ContextCompat.getColor(this, R.color.app_ff000000))
        }

        // A missing or empty saved user opens the login screen and finishes this one. finish()
        // does not leave initView, so the code below still runs.
        if (SaveUtil.getUserBean().isNullOrEmpty()) {
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
        } else {
            userBean = Gson().fromJson(SaveUtil.getUserBean(), LoginResponse.UserBean::class.java)
        }

        // With DiskCacheStrategy.ALL, Glide caches the avatar on disk in both its original and its
        // transformed form. The default avatar shows while it loads.
        Glide.with(this).load(dataBean.avatar).diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(R.drawable.hd_default_avatar)
            .into(engineers_info_avatar)
        engineers_info_name.text = dataBean.name
        engineers_info_level.text = dataBean.position
        engineers_info_content.text = "擅长：" + dataBean.major
        engineers_info_satisfaction.text = "满意度：" + dataBean.score
        engineers_info_content2.text = dataBean.service_description
        // Numbers get a unit suffix: worktime 5 shows "5年", clientnum 3 shows "3万" and
        // responsetime 10 shows "10min".
        engineers_info_working_experience.text = "${dataBean.worktime}年"
        engineers_info_service_user.text = "${dataBean.clientnum}万"
        engineers_info_response_time.text = "${dataBean.responsetime}min"
        engineers_info_introduction.text = dataBean.introduction

        // Each label becomes a PublicBean of count and text. The grid has two columns, so 5 labels
        // fill rows of 2, 2 and 1.
        for (i in 0 until dataBean.evaluate_label.size) {
            mList.add(PublicBean(dataBean.evaluate_label[i].num, dataBean.evaluate_label[i].content))
        }
        engineers_info_notice.layoutManager = GridLayoutManager(this, 2)
        mAdapter.setList(mList)
        engineers_info_notice.adapter = mAdapter

        // For each review, the first field joins name and mobile with one space, followed by the
        // date and the content.
        for (i in 0 until dataBean.evaluate_user.size) {
            eList.add(
                PublicBean(
                    dataBean.evaluate_user[i].name + " " + dataBean.evaluate_user[i].mobile,
                    dataBean.evaluate_user[i].date,
                    dataBean.evaluate_user[i].content
                )
            )
        }
        engineers_info_evaluation.layoutManager = LinearLayoutManager(this)
        eAdapter.setList(eList)
        engineers_info_evaluation.adapter = eAdapter

        engineers_info_btn.click {
            // The loading indicator shows before the token check. An empty token hides it again
            // and returns early.
            showLoading()
            if (SaveUtil.getToken().isNullOrEmpty()) {
                hideLoading()
                return@click
            } else {
                // The body holds the saved token plus the phone, QQ and message fields, each
                // trimmed of outer whitespace. Empty fields are sent as empty strings.
                val jsonObject = JSONObject()
                jsonObject.put("token", SaveUtil.getToken())
                jsonObject.put("mobile", engineers_info_phone.text.toString().trim())
                jsonObject.put("qq", engineers_info_qq.text.toString().trim())
                jsonObject.put("content", engineers_info_content1.text.toString().trim())
                // Both callback paths hide loading before doing anything else.
                OkHttpUtils.getInstance()
                    .postJson(ApiConfig.engineerIndex, jsonObject.toString(), object : OkHttpUtils.HttpCallBack {
                        override fun onSuccess(data: JSONObject) {
                            hideLoading()
                            // The chat opens only if the server accepted the form (status 1) and
                            // the chat client already has a login. Otherwise the post just hides
                            // loading.
                            if (data.optInt("status") == 1 && ChatClient.getInstance().isLoggedInBefore) {
                                // This replaces the global profile provider, so it affects every
                                // chat view until this screen is destroyed. Received messages show
                                // the agent's nickname and avatar. Sent messages show userBean.avatar.
                                UIProvider.getInstance().setUserProfileProvider { context, easeUser, imageView, textView ->
                                    if (easeUser.direct() == Message.Direct.RECEIVE) {
                                        // agentInfo supplies the agent's nickname and avatar, and
                                        // officialAccount supplies another image source.
                                        val agentInfo = MessageHelper.getAgentInfo(easeUser)
                                        val officialAccount = easeUser.officialAccount
                                        // The label starts as the sender id and is replaced only
                                        // by a non-empty agent nickname.
                                        if (textView != null) {
                                            textView.text = easeUser.from()
                                            if (agentInfo != null) {
                                                if (!TextUtils.isEmpty(agentInfo.nickname)) {
                                                    textView.text = agentInfo.nickname
                                                }
                                            }
                                        }
                                        if (imageView != null) {
                                            // The default avatar shows first, and an official
                                            // account image can replace it. A non-empty agent
                                            // avatar is then loaded into the same view, so Glide's
                                            // later request on that target takes over and the
                                            // round agent picture wins.
                                            imageView.setImageResource(R.drawable.hd_default_avatar)
                                            if (officialAccount != null) {
                                                if (!TextUtils.isEmpty(officialAccount.img)) {
                                                    val avatar = officialAccount.img
                                                    if (!TextUtils.isEmpty(avatar)) {
                                                        val s = if (avatar.startsWith("http")) avatar else "http:$avatar"
                                                        Glide.with(context).load(s)
                                                            .apply(
                                                                RequestOptions()
                                                                    .placeholder(R.drawable.hd_default_avatar)
                                                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                            )
                                                            .into(imageView)
                                                    }
                                                }
                                            }
                                            if (agentInfo != null) {
                                                if (!TextUtils.isEmpty(agentInfo.avatar)) {
                                                    val avatar = agentInfo.avatar
                                                    if (!TextUtils.isEmpty(avatar)) {
                                                        val s = if (avatar.startsWith("http")) avatar else "http:$avatar"
                                                        Glide.with(context).load(s)
                                                            .apply(
                                                                RequestOptions()
                                                                    .placeholder(R.drawable.hd_default_avatar)
                                                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                                    .circleCrop()
                                                            )
                                                            .into(imageView)
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        // For sent messages, the avatar stored with the user is
                                        // loaded.
                                        Glide.with(context).load(userBean.avatar).diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .placeholder(R.drawable.hd_default_avatar)
                                            .into(imageView)
                                    }
                                }
                                //初始化 intent 构造器
                                val builder = IntentBuilder(this@EngineersInfoActivity)
                                    .setTargetClass(MyChatActivity::class.java)
                                    .setServiceIMNumber("YOUR_SERVICE_IM_NUMBER")
                                // The chat title is the engineer's position, and user nicknames
                                // are shown.
                                val intent: Intent = builder
                                    .setTitleName(dataBean.position)
                                    .setShowUserNick(true)
                                    .build()
                                // The booking text is the fixed prefix plus the engineer's
                                // position. It is handed to the chat manager before the chat
                                // screen is started.
                                val msg = Message.createTxtSendMessage("预约" + dataBean.position, "YOUR_SERVICE_IM_NUMBER")
                                ChatClient.getInstance().chatManager().sendMessage(msg)
                                startActivity(intent)
                            }
                        }

                        // Errors only hide loading. The message text is dropped and nothing is
                        // shown to the user.
                        override fun onError(meg: String?) {
                            hideLoading()
                        }
                    })
            }
        }
    }

    override fun initData() {

    }


    /**
     * The synthetic view names imported above come from this layout.
     */
    override fun layoutId(): Int {
        return R.layout.activity_engineers_info
    }

    override fun start() {

    }

    // The profile provider set on booking holds this screen; release it when the screen goes.
    override fun onDestroy() {
        super.onDestroy()
        // Passing null removes the provider whether or not a booking set one.
        UIProvider.getInstance().setUserProfileProvider(null)
    }
}
