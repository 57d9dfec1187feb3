/*
 * Account page of the home screen: a header with the user's avatar, nickname and membership line,
 * and a list of menu rows below it. initList fills mList, and initView hands that list to the
 * adapter and routes each tap by the row's text. On every resume, start fetches the user details
 * that fill the header and set userId, and getChannel fetches the flag that rebuilds the rows.
 * SaveUtil.token is shared state: each request sends it, and both logout paths set it to null
 * before resetting the header to its logged-out texts and opening the login screen.
 */
package com.melmera.hfdsj.ui.activity.home

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.text.TextUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.melmera.hfdsj.R
import com.melmera.hfdsj.base.BaseApplication
import com.melmera.hfdsj.base.BaseFragment
import com.melmera.hfdsj.bean.ChannelBean
import com.melmera.hfdsj.bean.LoginResponse
import com.melmera.hfdsj.bean.PublicBean
import com.melmera.hfdsj.bean.UserDetailBean
import com.melmera.hfdsj.bean.UserEdit
import com.melmera.hfdsj.chat.MyChatActivity
import com.melmera.hfdsj.constant.ApiConfig
import com.melmera.hfdsj.ui.activity.FeedbackActivity
import com.melmera.hfdsj.ui.activity.VipActivity
import com.melmera.hfdsj.ui.activity.agreement.ClauseActivity
import com.melmera.hfdsj.ui.activity.agreement.PrivateActivity
import com.melmera.hfdsj.ui.activity.login.LoginActivity
import com.melmera.hfdsj.ui.adapter.MineAdapter
import com.melmera.hfdsj.ui.view.BaseDialog
import com.melmera.hfdsj.utils.APKVersionCodeUtils
import com.melmera.hfdsj.utils.DateUtil
import com.melmera.hfdsj.utils.Logger
import com.melmera.hfdsj.utils.OkHttpUtils
import com.melmera.hfdsj.utils.SaveUtil
import com.melmera.hfdsj.utils.click
import com.melmera.hfdsj.utils.isNotNull
import com.google.gson.Gson
import com.hyphenate.chat.ChatClient
import com.hyphenate.chat.Message
import com.hyphenate.helpdesk.easeui.UIProvider
import com.hyphenate.helpdesk.easeui.util.IntentBuilder
import com.hyphenate.helpdesk.model.MessageHelper
import com.makeramen.roundedimageview.RoundedImageView
import com.mumu.dialog.MMAlertDialog
import org.json.JSONObject

class Home4Fragment : BaseFragment() {
    /**
     * Stays 0 until a user-detail response from start sets it; requestLogout sends it as "id", so
     * an account deletion confirmed before that response arrives sends 0.
     */
    private var userId = 0
    /**
     * The rows the adapter shows. The tap handler reads mList[position].content, so a row's text
     * is the key that picks its action, and the list and the adapter must hold the same rows in
     * the same order.
     */
    private val mList = mutableListOf<PublicBean>()
    /**
     * One adapter for the fragment's life; getChannel calls setList on it again after rebuilding
     * the rows.
     */
    private var mAdapter = MineAdapter()
    override fun layoutId(): Int {
        return R.layout.layout_home_4
    }

    override fun initData() {
        initList()
    }

    /**
     * Builds six rows. Only the first depends on SaveUtil.examine: true gives "意见反馈", false gives
     * "申诉退款", and both open FeedbackActivity. The list is cleared first, so calling this again
     * never doubles the rows.
     */
    private fun initList() {
        mList.clear()
        if (SaveUtil.examine) {
            mList.add(PublicBean(R.drawable.img_mine_feedback, "意见反馈"))
        } else {
            mList.add(PublicBean(R.drawable.img_mine_feedback, "申诉退款"))
        }

        mList.add(PublicBean(R.drawable.img_mine_private, "隐私协议"))
        mList.add(PublicBean(R.drawable.img_mine_register, "用户协议"))
        mList.add(PublicBean(R.drawable.img_mine_phone, "联系客服"))
        mList.add(PublicBean(R.drawable.img_mine_exit, "注销账户"))
        mList.add(PublicBean(R.drawable.img_mine_exit, "退出账户"))

    }

    /**
     * Runs both requests each time the page resumes, so the header and the rows are fetched again
     * after the user returns from the login or VIP screens.
     */
    override fun onResume() {
        super.onResume()
        start()
        getChannel()
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        // The go_vip row and the home4_vip_icon image both open VipActivity.
        click(requireView().findViewById<LinearLayout>(R.id.go_vip)) {
            startActivity(Intent(activity, VipActivity::class.java))
        }
        initClick()
        // Without a layout manager the RecyclerView lays out no rows.
        requireView().findViewById<RecyclerView>(R.id.rvMine).layoutManager = LinearLayoutManager(context)

        mAdapter.setList(mList)
        requireView().findViewById<RecyclerView>(R.id.rvMine).adapter = mAdapter

        click(requireView().findViewById<ImageView>(R.id.home4_vip_icon)) {
            startActivity(Intent(activity, VipActivity::class.java))
        }
        // The row text picks the branch, not the position, so reordering rows in initList or
        // getChannel needs no change here. A text with no branch does nothing.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            when (mList[position].content) {
                "联系客服" -> {
                    // The support chat opens only if the chat client reports an earlier login;
                    // otherwise the tap does nothing.
                    if (ChatClient.getInstance()
                            .isLoggedInBefore) {
                        // 设置用户的信息，主要包含昵称和头像
                        UIProvider.getInstance()
                            .setUserProfileProvider { context, message, userAvatarView, usernickView ->
                                //发送消息方为坐席或者机器人（即对方发来的消息）
                                if (message.direct() == Message.Direct.RECEIVE) {
                                    //从message中获取坐席和机器人的信息
                                    val agentUserEntity =
                                        MessageHelper.getAgentInfo(message)
                                    // The official-account image is tried first below, then the
                                    // agent's own avatar.
                                    val officialAccountEntity =
                                        message.officialAccount


                                    //设置用户的昵称
                                    usernickView?.text = message.from()

                                    // The nickname defaults to the sender id from message.from()
                                    // and is replaced only by a non-empty agent nickname.
                                    if (agentUserEntity != null && !TextUtils.isEmpty(
                                            agentUserEntity.nickname
                                        )
                                    ) {
                                        usernickView?.text = agentUserEntity.nickname
                                    }
                                    if (userAvatarView != null) {
                                        // The default avatar is set first so that a recycled view
                                        // never shows a previous sender's picture. If both images
                                        // exist, the agent avatar is requested last on the same
                                        // view, and with Glide that later request replaces the
                                        // earlier one.
                                        userAvatarView.setImageResource(R.drawable.hd_default_avatar)

                                        if (officialAccountEntity != null && !TextUtils.isEmpty(
                                                officialAccountEntity.img
                                            )
                                        ) {
                                            var avatarUrlMsg = officialAccountEntity.img
                                            if (!TextUtils.isEmpty(avatarUrlMsg)) {
                                                // A value that already starts with "http", including
                                                // "https", is loaded unchanged.
                                                if (avatarUrlMsg.startsWith("http")) {
                                                    Glide.with(context).load(avatarUrlMsg).apply(
                                                            RequestOptions.placeholderOf(R.drawable.hd_default_avatar)
                                                                .diskCacheStrategy(
                                                                    DiskCacheStrategy.ALL
                                                                )
                                                        )
                                                        .into(userAvatarView)
                                                } else {
                                                    avatarUrlMsg = "http:$avatarUrlMsg"
                                                    Glide.with(context).load(avatarUrlMsg).apply(
                                                            RequestOptions.placeholderOf(R.drawable.hd_default_avatar)
                                                                .diskCacheStrategy(
                                                                    DiskCacheStrategy.ALL
                                                                )
                                                        )
                                                        .into(userAvatarView)
                                                }
                                            }
                                        }

                                        // The agent avatar is drawn circle-cropped, unlike the
                                        // official-account image above.
                                        if (agentUserEntity != null && !TextUtils.isEmpty(
                                                agentUserEntity.avatar
                                            )
                                        ) {
                                            var avatarUrl = agentUserEntity.avatar
                                            if (!TextUtils.isEmpty(avatarUrl)) {
                                                if (avatarUrl.startsWith("http")) {
                                                    Glide.with(context).load(avatarUrl).apply(
                                                            RequestOptions.placeholderOf(R.drawable.hd_default_avatar)
                                                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                                .circleCrop()
                                                        )
                                                        .into(userAvatarView)
                                                } else {
                                                    avatarUrl = "http:$avatarUrl"
                                                    Glide.with(context).load(avatarUrl).apply(
                                                            RequestOptions.placeholderOf(R.drawable.hd_default_avatar)
                                                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                                .circleCrop()
                                                        )
                                                        .into(userAvatarView)
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // For the user's own messages, the avatar comes from the login
                                    // JSON stored in SaveUtil.userBean. When that is null or
                                    // empty, nothing is loaded and the view keeps what it had.
                                    if (!SaveUtil.userBean.isNullOrEmpty()) {
                                        // The stored string is parsed again for every message this
                                        // provider fills.
                                        val parseObject =
                                            Gson().fromJson(
                                                SaveUtil.userBean,
                                                LoginResponse.UserBean::class.java
                                            )
                                        //发送方为访客（自己），设置访客
                                        Glide.with(context).load(parseObject.avatar).diskCacheStrategy(
                                                DiskCacheStrategy.ALL
                                            ).placeholder(R.drawable.hd_default_avatar)
                                            .into(userAvatarView)
                                    }
                                }
                            }
                        //实例化聊天界面参数类
                        startActivity(
                            IntentBuilder(activity).setTargetClass(
                                    MyChatActivity::class.java
                                )
                                .setServiceIMNumber("YOUR_SERVICE_IM_NUMBER").setTitleName("客服")
                                .setShowUserNick(true).build()
                        )
                    }
                }
                "会员专属权益" -> {
                    startActivity(Intent(activity, VipActivity::class.java))
                }
                "用户协议" -> {
                    startActivity(Intent(activity, ClauseActivity::class.java))
                }
                "隐私协议" -> {
                    startActivity(Intent(activity, PrivateActivity::class.java))
                }
                "意见反馈" -> {
                    startActivity(Intent(activity, FeedbackActivity::class.java))
                }
                "申诉退款" -> {
                    startActivity(Intent(activity, FeedbackActivity::class.java))
                }
                "退出账户" -> {
                    // Cancel only dismisses the dialog. Confirm logs out of the chat client,
                    // clears the token, resets the header and opens the login screen.
                    MMAlertDialog.showDialog(
                        activity,
                        "提示",
                        "是否要退出当前账号？",
                        "取消",
                        "退出",
                        false,
                        { dialog: DialogInterface?, which: Int -> dialog?.dismiss() },
                        { dialog, which ->
                            ChatClient.getInstance().logout(false, null)
                            // With the token null, the next start and getChannel calls send a null
                            // token.
                            SaveUtil.token = null
                            Glide.with(BaseApplication.mContext).load(R.drawable.img_headview_default)
                                .into(requireView().findViewById<RoundedImageView>(R.id.head_view))
                            requireView().findViewById<TextView>(R.id.tvName)?.text = "昵称：暂未登录"

                            requireView().findViewById<TextView>(R.id.tvTime)?.text =
                                "会员有效期：暂无开通会员"
                            // FLAG_ACTIVITY_CLEAR_TOP: if a LoginActivity already sits in the
                            // task, the activities above it are closed and it is brought to the
                            // front.
                            startActivity(
                                Intent(
                                    activity,
                                    LoginActivity::class.java
                                ).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            )
                            dialog?.dismiss()
                        })
                }
                "注销账户" -> {
                    // Confirm sends the deletion request while the token is still set. The chat
                    // logout and the dismiss run at once without waiting for the reply; the token
                    // and header are reset only in requestLogout's success callback.
                    MMAlertDialog.showDialog(
                        activity,
                        "提示",
                        "是否要注销当前账号？",
                        "取消",
                        "确定",
                        false,
                        { dialog: DialogInterface?, which: Int -> dialog?.dismiss() },
                        { dialog, which ->
                            requestLogout()
                            // This runs right after the request is queued, so the chat session
                            // ends even if the server rejects the deletion.
                            ChatClient.getInstance().logout(false, null)
                            dialog?.dismiss()

                        })
                }
            }

        }

    }

    /**
     * Sends the token, app_id and the build flavor code from APKVersionCodeUtils. The reply's
     * first data entry sets SaveUtil.examine, which decides the first row's text.
     */
    private fun getChannel() {
        val json = JSONObject()
        json.put("token", SaveUtil.token)
        json.put("app_id", 213)
        json.put("code", APKVersionCodeUtils.getFlavor())
        // The log prints a copy of the JSON with the token removed, so the token never reaches the
        // log. The request body still carries it.
        Logger.d("test", "判断会员+++++ json:" + JSONObject(json.toString()).apply { remove("token") })
        OkHttpUtils.getInstance().postJson(ApiConfig.requestChannel, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "判断会员+++++ data:" + data)
                val parseObject =
                    Gson().fromJson(data.toString(), ChannelBean::class.java)
                if (!parseObject.data.isNullOrEmpty()) {
                    // Only the first channel entry decides the audit flag; an empty or null data
                    // array skips the whole rebuild and keeps the current rows.
                    SaveUtil.examine = parseObject.data[0].isAudit

                    // Rebuilds the same six rows in the same order as initList; clearing first
                    // keeps repeated responses from adding duplicates.
                    mList.clear()

                    if (SaveUtil.examine) {
                        mList.add(PublicBean(R.drawable.img_mine_feedback, "意见反馈"))
                    } else {
                        mList.add(PublicBean(R.drawable.img_mine_feedback, "申诉退款"))
                    }

                    mList.add(PublicBean(R.drawable.img_mine_private, "隐私协议"))
                    mList.add(PublicBean(R.drawable.img_mine_register, "用户协议"))
                    mList.add(PublicBean(R.drawable.img_mine_phone, "联系客服"))
                    mList.add(PublicBean(R.drawable.img_mine_exit, "注销账户"))
                    mList.add(PublicBean(R.drawable.img_mine_exit, "退出账户"))

                    // Giving the rebuilt list to the adapter again is what makes a changed first
                    // row appear on screen.
                    mAdapter.setList(mList)
                }
            }

            // On failure the rows stay as initList or an earlier response built them.
            override fun onError(meg: String?) {
            }
        })
    }

    private fun initClick() {
        // The dialog appears only while a token is stored; confirming runs the same reset steps as
        // the "退出账户" row.
        click(requireView().findViewById<LinearLayout>(R.id.logout)) {
            if (SaveUtil.token != null) {
                BaseDialog.create(
                    activity,
                    "是否退出当前帐户",
                    "",
                    "确定",
                    { dialog ->
                        ChatClient.getInstance().logout(false, null)
                        SaveUtil.token = null
                        Glide.with(BaseApplication.mContext).load(R.drawable.img_headview_default)
                            .into(requireView().findViewById<RoundedImageView>(R.id.head_view))
                        requireView().findViewById<TextView>(R.id.tvName)?.text = "昵称：暂未登录"

                        requireView().findViewById<TextView>(R.id.tvTime)?.text =
                            "会员有效期：暂无开通会员"
                        startActivity(
                            Intent(
                                activity,
                                LoginActivity::class.java
                            ).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        )
                    },
                    "取消",
                    null,
                    true,
                    true,
                    false
                ).show()
            }
        }

        // The version label is set once, when the click handlers are wired.
        requireView().findViewById<TextView>(R.id.edition).text =
            "版本号:V" + APKVersionCodeUtils.getVerName(activity)

    }

    /**
     * 注销账号
     */
    private fun requestLogout() {
        // Sends the token and the userId that start captured.
        val json = JSONObject()
        json.put("token", SaveUtil.token)
        json.put("id", userId)
        // As in getChannel, only the logged copy has the token removed.
        Logger.d("test", "注销账户 json:" + JSONObject(json.toString()).apply { remove("token") })
        OkHttpUtils.getInstance().postJson(ApiConfig.requestLogout, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "注销账户 data:" + data)
                val parseObject = Gson().fromJson(
                    data.toString(),
                    UserEdit::class.java
                )
                // Only status 1 counts as success: the login screen opens, the token is cleared
                // and the header is reset. Here tvTime gets the upgrade prompt rather than the
                // text the logout paths use. Any other status leaves all state as it was.
                if (parseObject.status == 1) {
                    startActivity(Intent(activity, LoginActivity::class.java))
                    SaveUtil.token = null
                    Glide.with(BaseApplication.mContext).load(R.drawable.img_headview_default)
                        .into(requireView().findViewById<RoundedImageView>(R.id.head_view))
                    requireView().findViewById<TextView>(R.id.tvName)?.text = "昵称：暂未登录"

                    requireView().findViewById<TextView>(R.id.tvTime)?.text =
                        "升级VIP，享受更多专属特权"
                }
            }

            override fun onError(meg: String?) {
                // Network failures are only logged; the chat logout done in the dialog is not
                // undone.
                Logger.d("test", "注销账户 meg:" + meg)
            }
        })
    }

    /**
     * 修改昵称
     */
    private fun editName(content: String) {
        // Posts a new nickname. On status 1 the header shows it, but only if a token still exists
        // when the reply arrives.
        val json = JSONObject()
        json.put("token", SaveUtil.token)
        json.put("name", content)
        // Android's JSONObject.put with a null value removes the key, so the body carries no
        // avatar field.
        json.put("avatar", null)
        Logger.d("test", "用户详情 json:" + JSONObject(json.toString()).apply { remove("token") })
        OkHttpUtils.getInstance().postJson(ApiConfig.requestUserEdit, json.toString(), object : OkHttpUtils.HttpCallBack {
            @SuppressLint("SetTextI18n")
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "用户详情 data:" + data)
                val parseObject = Gson().fromJson(
                    data.toString(),
                    UserEdit::class.java
                )
                if (parseObject.status == 1) {
                    // Covers a logout that happens while the request is in flight; the header then
                    // keeps its logged-out text.
                    if (SaveUtil.token.isNotNull()) {
                        requireView().findViewById<TextView>(R.id.tvName)?.text = "昵称：$content"

                    }
                }
            }

            override fun onError(meg: String?) {
                Logger.d("test", "用户详情 meg:" + meg)
            }
        })
    }

    /**
     * Fetches the user details with the current token and fills the header: avatar, nickname, and
     * a membership line picked from member_type and member_time.
     */
    override fun start() {
        val json = JSONObject()
        json.put("token", SaveUtil.token)
        Logger.d("test", "用户详情 json:" + JSONObject(json.toString()).apply { remove("token") })
        OkHttpUtils.getInstance().postJson(ApiConfig.requestUserDetail, json.toString(), object : OkHttpUtils.HttpCallBack {
            @SuppressLint("SetTextI18n")
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "用户详情 data:" + data)
                val parseObject = Gson().fromJson(
                    data.toString(),
                    UserDetailBean::class.java
                )
                // A response without data leaves the header as it was, e.g. the logged-out texts;
                // one that arrives after the page's view is gone has no header to fill.
                if (parseObject.data == null || view == null) {
                    return
                }
                // The avatar is loaded through the application context, so the request is not tied
                // to this fragment's lifecycle.
                Glide.with(BaseApplication.mContext).load(parseObject.data.avatar)
                    .into(requireView().findViewById<RoundedImageView>(R.id.head_view))
                requireView().findViewById<TextView>(R.id.tvName)?.text =
                    "昵称：" + parseObject.data.name
                // Kept for requestLogout, which sends it as the account id.
                userId = parseObject.data.id
                // member_type 7 shows a count of remaining uses instead of a date: remain_num 5
                // gives "还剩5次使用次数".
                if (parseObject.data.member_type == 7) {
                    requireView().findViewById<TextView>(R.id.tvTime)?.text =
                        "还剩" + parseObject.data.remain_num + "次使用次数"
                } else if (parseObject.data.member_time != null) {
                    // member_time is read as seconds. toInt() times the Long 1000L gives a Long in
                    // milliseconds, so 1700000000 becomes 1700000000000 with no Int overflow, and
                    // DateUtil.TimeYMDHM receives it as a string.
                    requireView().findViewById<TextView>(R.id.tvTime)?.text =
                        DateUtil.TimeYMDHM((parseObject.data.member_time.toInt() * 1000L).toString())
                } else {
                    // No special member type and no expiry time: the upgrade prompt is shown.
                    requireView().findViewById<TextView>(R.id.tvTime)?.text =
                        "升级VIP，享受更多专属特权"
                }
            }

            override fun onError(meg: String?) {
                // On failure the header keeps whatever it last showed.
                Logger.d("test", "用户详情 meg:" + meg)
            }
        })
    }

    companion object {
        /**
         * Takes no arguments; the fragment loads everything it shows from SaveUtil and its own
         * requests.
         */
        fun newInstance(): Home4Fragment {
            return Home4Fragment()
        }
    }
}
