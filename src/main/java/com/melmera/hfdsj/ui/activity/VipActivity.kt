/*
 * Runs the membership purchase screen: it shows benefit grids and remarks, loads price tiers and
 * page settings from the server, and starts a payment through one of several providers. start
 * fires four independent requests: requestVipList fills the price cards and the selected tier
 * (mId, mMoney, mTime), requestWalk picks and fills the layout variant, requestData caches channel
 * data in vipDataBean, and payVersion sets pay_version. A purchase click branches on pay_version:
 * 2 opens a payment-method sheet built from vipDataBean, and requestConfig then turns the pay type
 * into requestOrder or payItem; any other value runs requestChannel, which dispatches on the first
 * channel's pay_status, alongside requestConfig with type sand. Payment results return through
 * onActivityResult, the handler fed by executePay, or the WeChat SDK, and the login extra changes
 * back navigation, the walk link and the membership check on resume.
 */
package com.melmera.hfdsj.ui.activity

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alipay.sdk.app.PayTask
import com.bumptech.glide.Glide
import com.melmera.hfdsj.R
import com.melmera.hfdsj.base.BaseActivity
import com.melmera.hfdsj.bean.ChannelBean
import com.melmera.hfdsj.bean.ConfigBean
import com.melmera.hfdsj.bean.PayDataBean
import com.melmera.hfdsj.bean.PayItem
import com.melmera.hfdsj.bean.PublicBean
import com.melmera.hfdsj.bean.UserDetailBean
import com.melmera.hfdsj.bean.UserEdit
import com.melmera.hfdsj.bean.VipListResponse
import com.melmera.hfdsj.bean.VipSetBean
import com.melmera.hfdsj.bean.WeChatBean
import com.melmera.hfdsj.bean.payBean
import com.melmera.hfdsj.constant.ApiConfig
import com.melmera.hfdsj.ui.activity.agreement.VipAgreementActivity
import com.melmera.hfdsj.ui.activity.agreement.VipExchangeCodeActivity
import com.melmera.hfdsj.ui.activity.home.HomeActivity
import com.melmera.hfdsj.ui.activity.login.LoginActivity
import com.melmera.hfdsj.ui.adapter.RightsAdapter
import com.melmera.hfdsj.ui.adapter.VipPriceAdapter
import com.melmera.hfdsj.ui.adapter.VipRemarkAdapter
import com.melmera.hfdsj.ui.adapter.VipRightsNewAdapter
import com.melmera.hfdsj.ui.view.CustomPopWindow
import com.melmera.hfdsj.utils.APKVersionCodeUtils
import com.melmera.hfdsj.utils.KeyBoardUtils
import com.melmera.hfdsj.utils.Logger
import com.melmera.hfdsj.utils.MD5Utils
import com.melmera.hfdsj.utils.MacUtil
import com.melmera.hfdsj.utils.OkHttpUtils
import com.melmera.hfdsj.utils.SaveUtil
import com.melmera.hfdsj.utils.StringUtil
import com.melmera.hfdsj.utils.click
import com.melmera.hfdsj.utils.toast
import com.google.gson.Gson
import com.pay.paytypelibrary.OrderInfo
import com.pay.paytypelibrary.PayUtil
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import org.json.JSONObject

/**
 * Keeps the selected tier in mId, mMoney and mTime, and every purchase path reads those fields
 * when it builds its request, so they hold either the tier the user last tapped or entry 0 of the
 * latest tier reply. Server replies arrive on callbacks in any order, and the lateinit fields
 * config and vipDataBean are only set once their replies succeed.
 */
class VipActivity : BaseActivity() {

    /**
     * Read on each purchase click and in requestConfig. It stays 0 until payVersion's reply
     * supplies a value, so a click before that reply always takes the requestChannel path rather
     * than the sheet.
     */
    private var pay_version = 0
    /**
     * Set only by a requestConfig reply that parses to a non-null bean; paymentInformation reads
     * it, and reading a lateinit property before assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var config: ConfigBean
    /**
     * Assigned by requestData only when the reply lists at least one channel; showPopListView
     * checks isInitialized before use, while requestConfig reads it directly whenever pay_version
     * is 2.
     */
    lateinit var vipDataBean: PayDataBean
    /**
     * Backs rvPrice with the same tiers as memberList, so row pos of the adapter is entry pos of
     * the reply; a tap sets the selection and starts a purchase.
     */
    private val priceAdapter = VipPriceAdapter()
    private val remarkAdapter = VipRemarkAdapter()
    /**
     * Tiers from the latest requestVipList reply. Indexes 0, 1 and 2 map to the three cards of
     * both card rows. While it is empty, iniPrice and iniNewPrice only restyle the cards and leave
     * the selection alone.
     */
    private var memberList = mutableListOf<VipListResponse.DataBean>()
    /**
     * Same entries as rightsList but a separate list object, bound to its own adapter on rvRights2
     * so the two grids never share a backing list.
     */
    private var rightsList2 = mutableListOf<PublicBean>()
    private var rightsListNew = mutableListOf<PublicBean>()
    private var rightsList = mutableListOf<PublicBean>()
    /**
     * Starts with the built-in remarks from initData; requestWalk clears and refills this same
     * list when the server sends remarks, then hands it to remarkAdapter again.
     */
    private var remarkList = mutableListOf<PublicBean>()

    /**
     * Request codes compared in onActivityResult: UNION_CODE leads to the result dialog, PAY_CODE
     * to the WeChat mini program launch.
     */
    private val UNION_CODE = 10
    private val PAY_CODE = 100
    /**
     * Defaults for the selection until a tier reply or a tap replaces them; mId is sent as
     * level_id, mMoney is the price in the sheet and mTime the day count in its title.
     */
    private var mId = 10
    var mMoney = "30"
    private var mTime = 90
    /**
     * True until the first tier reply, which copies entry 0's id into mId exactly once and then
     * clears this flag.
     */
    private var state = true

    /**
     * Replaced by the login extra when present. The value login makes back navigation clear the
     * token, makes the walk link call requestTourist, and makes resume and new intents check
     * membership.
     */
    private var login: String = "noLogin"

    /**
     * Copied into Message.what for every Alipay result that executePay posts to mHandler.
     */
    private var SDK_PAY_FLAG = 0
    private val mHandler: Handler = VipHandler()

    /**
     * When opened from login, every resume asks for user detail, so once the server reports a
     * member time the screen gives way to HomeActivity. hideLoading runs on each resume, clearing
     * an indicator left from before the activity was paused.
     */
    override fun onResume() {
        super.onResume()
        if (login == "login") {
            requestUserDetail()
        }
        hideLoading()
    }

    /**
     * Posts the token and, on a reply whose data holds a non-null member time, opens HomeActivity
     * and finishes this screen. A null data, a null member time or a network error leaves the
     * screen unchanged.
     */
    private fun requestUserDetail() {
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        OkHttpUtils.getInstance()
            .postJson(ApiConfig.requestUserDetail, json.toString(), object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "用户详情 data:$data")
                    val bean = Gson().fromJson(data.toString(), UserDetailBean::class.java)
                    if (bean.data == null) return
                    if (bean.data!!.getMember_time() != null) {
                        val intent = Intent(this@VipActivity, HomeActivity::class.java)
                        startActivity(intent)
                        finish()
                    }
                }

                override fun onError(meg: String?) {
                }
            })
    }

    /**
     * Fills the fixed benefit and remark lists that initView binds. Each list is cleared before it
     * is filled, so a second call leaves eight benefit entries per grid and five remarks instead
     * of duplicating them.
     */
    override fun initData() {
        rightsListNew.clear()
        rightsListNew.add(PublicBean(R.drawable.img_rights_new1, "文档查找"))
        rightsListNew.add(PublicBean(R.drawable.img_rights_new2, "个性设置"))
        rightsListNew.add(PublicBean(R.drawable.img_rights_new3, "照片查找"))
        rightsListNew.add(PublicBean(R.drawable.img_rights_new4, "无限使用"))
        rightsListNew.add(PublicBean(R.drawable.img_rights_new5, "照片恢复"))
        rightsListNew.add(PublicBean(R.drawable.img_rights_new6, "视频查找"))
        rightsListNew.add(PublicBean(R.drawable.img_rights_new7, "超快速度"))
        rightsListNew.add(PublicBean(R.drawable.img_rights_new8, "加密文件"))

        rightsList.clear()
        rightsList.add(PublicBean(R.drawable.img2_rights1, "会员标识"))
        rightsList.add(PublicBean(R.drawable.img2_rights3, "保存下载"))
        rightsList.add(PublicBean(R.drawable.img2_rights4, "高清剪辑"))
        rightsList.add(PublicBean(R.drawable.img2_rights5, "专属客服"))
        rightsList.add(PublicBean(R.drawable.img2_rights6, "免除广告"))
        rightsList.add(PublicBean(R.drawable.img2_rights9, "悬浮提词"))
        rightsList.add(PublicBean(R.drawable.img2_rights11, "口播提词"))
        rightsList.add(PublicBean(R.drawable.img2_rights12, "无限台本"))

        rightsList2.clear()
        rightsList2.add(PublicBean(R.drawable.img2_rights1, "会员标识"))
        rightsList2.add(PublicBean(R.drawable.img2_rights3, "保存下载"))
        rightsList2.add(PublicBean(R.drawable.img2_rights4, "高清剪辑"))
        rightsList2.add(PublicBean(R.drawable.img2_rights5, "专属客服"))
        rightsList2.add(PublicBean(R.drawable.img2_rights6, "免除广告"))
        rightsList2.add(PublicBean(R.drawable.img2_rights9, "悬浮提词"))
        rightsList2.add(PublicBean(R.drawable.img2_rights11, "口播提词"))
        rightsList2.add(PublicBean(R.drawable.img2_rights12, "无限台本"))

        // Built-in remarks pair ids 1 to 5 with their text; requestWalk may replace them with
        // server text numbered from 0.
        remarkList.clear()
        remarkList.add(PublicBean(1,
            "1.购买会员需先查看会员专属权益；"))
        remarkList.add(PublicBean(2, "2.软件为录屏工具，如有问题联系客服；"))
        remarkList.add(PublicBean(3, "3.客服工作时间9：00-18：00；"))
        remarkList.add(PublicBean(4,
            "4.活动最终解释权归公司所有；"))
        remarkList.add(PublicBean(5, "5.客服邮箱：service@support.example;"))
    }

    /**
     * Reads the login extra before any listener can fire, wires every click, binds each list to
     * its RecyclerView and paints both card rows in the first-tier state. Prices and tier labels
     * arrive later, when requestVipList fills memberList and calls iniPrice and iniNewPrice again.
     */
    override fun initView() {
        findViewById<TextView>(R.id.toolbar_vip).text = "会员中心"
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.app_theme_bg))
        val view_back = findViewById<ImageButton>(R.id.toolbar_left_image_back)
        view_back?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.vip_back_icon))
        if (intent.getStringExtra("login") != null) {
            login = intent.getStringExtra("login")!!
        }
        // Toolbar back behaves like onBackPressed: from login it clears the token and returns to
        // LoginActivity, otherwise it just finishes.
        findViewById<ImageButton>(R.id.toolbar_left_image_back).setOnClickListener {
            if (login == "login") {
                SaveUtil.setToken(null)
                startActivity(Intent(this, LoginActivity::class.java))
                finish()
            } else {
                finish()
            }
        }
        // Both purchase buttons and the price list share this branch. When operateLock.doing
        // returns false the click is dropped. pay_version 2 opens the sheet; any other value runs
        // requestChannel and requestConfig side by side, each showing the loading indicator, and
        // requestConfig with pay_type 0 only caches config.
        findViewById<Button>(R.id.btn_purchase).click {
            if (!operateLock.doing(it)) return@click
            if (pay_version == 2) {
                showPopListView()
            } else {
                requestChannel()
                requestConfig(0, "sand")
            }
        }
        // Same purchase branch as btn_purchase, with its own lock check on this button.
        findViewById<Button>(R.id.btnNewPurchase).click {
            if (!operateLock.doing(it)) return@click
            if (pay_version == 2) {
                showPopListView()
            } else {
                requestChannel()
                requestConfig(0, "sand")
            }
        }
        findViewById<TextView>(R.id.vip_agreement_new).click {
            startActivity(Intent(this, VipAgreementActivity::class.java))
        }

        // Four columns per grid, so the eight benefits fill two rows.
        findViewById<RecyclerView>(R.id.rvRights).layoutManager = GridLayoutManager(this, 4)
        val rightsAdapter = RightsAdapter()
        rightsAdapter.setList(rightsList)
        findViewById<RecyclerView>(R.id.rvRights).adapter = rightsAdapter

        val rightsAdapter2 = RightsAdapter()
        findViewById<RecyclerView>(R.id.rvRights2).layoutManager = GridLayoutManager(this, 4)
        rightsAdapter2.setList(rightsList2)
        findViewById<RecyclerView>(R.id.rvRights2).adapter = rightsAdapter2

        findViewById<RecyclerView>(R.id.rvRightNew).layoutManager = GridLayoutManager(this, 4)
        val rightsNewAdapter = VipRightsNewAdapter()
        rightsNewAdapter.setList(rightsListNew)
        findViewById<RecyclerView>(R.id.rvRightNew).adapter = rightsNewAdapter

        findViewById<RecyclerView>(R.id.rvRemark).layoutManager = LinearLayoutManager(this)
        remarkAdapter.setList(remarkList)
        findViewById<RecyclerView>(R.id.rvRemark).adapter = remarkAdapter
        findViewById<RecyclerView>(R.id.rvPrice).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvPrice).adapter = priceAdapter
        // The tapped tier becomes the selection before the lock check, so even a tap that
        // operateLock rejects changes mId, mMoney and mTime; an accepted tap then starts the same
        // purchase branch as the buttons.
        priceAdapter.setOnItemClickListener(object : VipPriceAdapter.OnItemClickListener {
            override fun onItemClick(pos: Int, view: View) {
                mId = priceAdapter.data[pos].id
                mMoney = priceAdapter.data[pos].money
                mTime = priceAdapter.data[pos].day_time
                if (!operateLock.doing(view)) return
                if (pay_version == 2) {
                    showPopListView()
                } else {
                    requestChannel()
                    requestConfig(0, "sand")
                }
            }
        })
        findViewById<TextView>(R.id.vip_agreement).click {
            startActivity(Intent(this, VipAgreementActivity::class.java))
        }
        findViewById<TextView>(R.id.exchange_code_text).click {
            startActivity(Intent(this, VipExchangeCodeActivity::class.java))
        }
        // Paints both card rows in the first-tier state; memberList is still empty here, so the
        // selection keeps its defaults.
        iniPrice(0)
        iniNewPrice(0)
        // Each card passes its own index, which stays within 0 to 2 to match the branches in
        // iniNewPrice and iniPrice and the memberList entries they read.
        findViewById<LinearLayout>(R.id.newLinPrice1).click {
            iniNewPrice(0)
        }
        findViewById<LinearLayout>(R.id.newLinPrice2).click {
            iniNewPrice(1)
        }
        findViewById<LinearLayout>(R.id.newLinPrice3).click {
            iniNewPrice(2)
        }
        findViewById<LinearLayout>(R.id.lin_price1).setOnClickListener(View.OnClickListener {
            iniPrice(0)
        })
        findViewById<LinearLayout>(R.id.lin_price2).setOnClickListener {
            iniPrice(1)
        }
        findViewById<LinearLayout>(R.id.lin_price3).setOnClickListener {
            iniPrice(2)
        }
        // From login, the walk link first marks the user as a tourist on the server and lets
        // requestTourist decide the navigation; otherwise it opens HomeActivity and finishes at
        // once.
        findViewById<TextView>(R.id.tv_walk).click() {
            if (login == "login") {
                requestTourist()
            } else {
                startActivity(Intent(this, HomeActivity::class.java))
                finish()
            }
        }
        // The code is trimmed first, so a field of only spaces counts as blank and just shows a
        // toast without sending anything.
        findViewById<CardView>(R.id.btExchange).click() {
            val etMobile: EditText = findViewById(R.id.exchange_code)
            val exchange = etMobile.editableText.toString().trim()
            if (exchange.isNotEmpty()) {
                requestExchange(exchange)
            } else {
                showToastFailure("请输入兑换码")
            }
        }
    }

    /**
     * Sends the token with the code as invite_code. Status 1 shows the server's result text as
     * success, any other status shows it as failure, and a network error shows a fixed failure
     * text.
     */
    private fun requestExchange(exchange: String) {
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        json.put("invite_code", exchange)
        OkHttpUtils.getInstance()
            .postJson(ApiConfig.requestExchange, json.toString(), object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "用户详情 data:$data")
                    val bean = Gson().fromJson(data.toString(), UserEdit::class.java)
                    if (bean.getStatus() != 1) {
                        showToastFailure(bean.getResult())
                    } else {
                        showToastSuccess(bean.getResult())
                    }
                }

                override fun onError(meg: String?) {
                    showToastFailure("兑换失败")
                }
            })
    }

    /**
     * Sends is_tourist 1. Status 1 or a network error both open HomeActivity and finish this
     * screen; a reply with any other status keeps the user here without a message.
     */
    private fun requestTourist() {
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        json.put("is_tourist", 1)
        OkHttpUtils.getInstance()
            .postJson(ApiConfig.requestTourist, json.toString(), object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "用户详情 data:$data")
                    val bean = Gson().fromJson(data.toString(), UserEdit::class.java)
                    if (bean.getStatus() != 1) {
                        return
                    } else {
                        startActivity(Intent(this@VipActivity, HomeActivity::class.java))
                        finish()
                    }
                }

                override fun onError(meg: String?) {
                    startActivity(Intent(this@VipActivity, HomeActivity::class.java))
                    finish()
                }
            })
    }

    /**
     * Restyles the three cards of the newer row so that only card type looks selected, then, once
     * tiers have loaded, copies that tier into mId, mMoney and mTime and writes its money into
     * both price labels. For type 1, newLinPrice2 is selected, its price and unit turn white and
     * its day label takes new_price, while cards 1 and 3 take the unselected colors and
     * memberList[1] becomes the selection.
     */
    private fun iniNewPrice(type: Int) {
        when (type) {
            0 -> {
                findViewById<LinearLayout>(R.id.newLinPrice1).isSelected = true
                findViewById<LinearLayout>(R.id.newLinPrice2).isSelected = false
                findViewById<LinearLayout>(R.id.newLinPrice3).isSelected = false
                findViewById<TextView>(R.id.newDayPrice1).setTextColor(ContextCompat.getColor(this,
                    R.color.white))
                findViewById<TextView>(R.id.newDayPrice2).setTextColor(ContextCompat.getColor(this,
                    R.color.item_tip))
                findViewById<TextView>(R.id.newDayPrice3).setTextColor(ContextCompat.getColor(this,
                    R.color.item_tip))
                findViewById<TextView>(R.id.newOriginal1).setTextColor(ContextCompat.getColor(this,
                    R.color.day_select))
                findViewById<TextView>(R.id.newOriginal2).setTextColor(ContextCompat.getColor(
                    this,
                    R.color.day_normal))
                findViewById<TextView>(R.id.newOriginal3).setTextColor(ContextCompat.getColor(
                    this,
                    R.color.day_normal))
                findViewById<TextView>(R.id.newRemark1).setTextColor(ContextCompat.getColor(this,
                    R.color.price_select))
                findViewById<TextView>(R.id.newRemark2).setTextColor(ContextCompat.getColor(this,
                    R.color.price_normal))
                findViewById<TextView>(R.id.newRemark3).setTextColor(ContextCompat.getColor(this,
                    R.color.price_normal))
                findViewById<TextView>(R.id.newPrice1).setTextColor(ContextCompat.getColor(this,
                    R.color.white))
                findViewById<TextView>(R.id.newPrice2).setTextColor(ContextCompat.getColor(this,
                    R.color.black))
                findViewById<TextView>(R.id.newPrice3).setTextColor(ContextCompat.getColor(this,
                    R.color.black))
                findViewById<TextView>(R.id.newPriceUnit1).setTextColor(ContextCompat.getColor(this,
                    R.color.white))
                findViewById<TextView>(R.id.newPriceUnit2).setTextColor(ContextCompat.getColor(this,
                    R.color.black))
                findViewById<TextView>(R.id.newPriceUnit3).setTextColor(ContextCompat.getColor(
                    this,
                    R.color.black))
                findViewById<TextView>(R.id.newDay1).setTextColor(ContextCompat.getColor(this,
                    R.color.new_price))
                findViewById<TextView>(R.id.newDay2).setTextColor(ContextCompat.getColor(this,
                    R.color.new_price_no))
                findViewById<TextView>(R.id.newDay3).setTextColor(ContextCompat.getColor(this,
                    R.color.new_price_no))
            }
            1 -> {
                findViewById<LinearLayout>(R.id.newLinPrice1).isSelected = false
                findViewById<LinearLayout>(R.id.newLinPrice2).isSelected = true
                findViewById<LinearLayout>(R.id.newLinPrice3).isSelected = false
                findViewById<TextView>(R.id.newDayPrice1).setTextColor(ContextCompat.getColor(this,
                    R.color.item_tip))
                findViewById<TextView>(R.id.newDayPrice2).setTextColor(ContextCompat.getColor(
                    this,
                    R.color.white))
                findViewById<TextView>(R.id.newDayPrice3).setTextColor(ContextCompat.getColor(
                    this,
                    R.color.item_tip))
                findViewById<TextView>(R.id.newOriginal1).setTextColor(ContextCompat.getColor(
                    this,
                    R.color.day_normal))
                findViewById<TextView>(R.id.newOriginal2).setTextColor(ContextCompat.getColor(
                    this,
                    R.color.day_select))
                findViewById<TextView>(R.id.newOriginal3).setTextColor(ContextCompat.getColor(
                    this,
                    R.color.day_normal))
                findViewById<TextView>(R.id.newRemark1).setTextColor(ContextCompat.getColor(this,
                    R.color.price_normal))
                findViewById<TextView>(R.id.newRemark2).setTextColor(ContextCompat.getColor(this,
                    R.color.price_select))
                findViewById<TextView>(R.id.newRemark3).setTextColor(ContextCompat.getColor(this,
                    R.color.price_normal))
                findViewById<TextView>(R.id.newPrice1).setTextColor(ContextCompat.getColor(this,
                    R.color.black))
                findViewById<TextView>(R.id.newPrice2).setTextColor(ContextCompat.getColor(this,
                    R.color.white))
                findViewById<TextView>(R.id.newPrice3).setTextColor(ContextCompat.getColor(this,
                    R.color.black))
                findViewById<TextView>(R.id.newPriceUnit1).setTextColor(ContextCompat.getColor(this,
                    R.color.black))
                findViewById<TextView>(R.id.newPriceUnit2).setTextColor(ContextCompat.getColor(this,
                    R.color.white))
                findViewById<TextView>(R.id.newPriceUnit3).setTextColor(ContextCompat.getColor(this,
                    R.color.black))
                findViewById<TextView>(R.id.newDay1).setTextColor(ContextCompat.getColor(this,
                    R.color.new_price_no))
                findViewById<TextView>(R.id.newDay2).setTextColor(ContextCompat.getColor(this,
                    R.color.new_price))
                findViewById<TextView>(R.id.newDay3).setTextColor(ContextCompat.getColor(this,
                    R.color.new_price_no))
            }
            2 -> {
                findViewById<LinearLayout>(R.id.newLinPrice1).isSelected = false
                findViewById<LinearLayout>(R.id.newLinPrice2).isSelected = false
                findViewById<LinearLayout>(R.id.newLinPrice3).isSelected = true
                findViewById<TextView>(R.id.newDayPrice1).setTextColor(ContextCompat.getColor(this,
                    R.color.item_tip))
                findViewById<TextView>(R.id.newDayPrice2).setTextColor(ContextCompat.getColor(
                    this,
                    R.color.item_tip))
                findViewById<TextView>(R.id.newDayPrice3).setTextColor(ContextCompat.getColor(
                    this,
                    R.color.white))
                findViewById<TextView>(R.id.newOriginal1).setTextColor(ContextCompat.getColor(
                    this,
                    R.color.day_normal))
                findViewById<TextView>(R.id.newOriginal2).setTextColor(ContextCompat.getColor(
                    this,
                    R.color.day_normal))
                findViewById<TextView>(R.id.newOriginal3).setTextColor(ContextCompat.getColor(
                    this,
                    R.color.day_select))
                findViewById<TextView>(R.id.newRemark1).setTextColor(ContextCompat.getColor(this,
                    R.color.price_normal))
                findViewById<TextView>(R.id.newRemark2).setTextColor(ContextCompat.getColor(this,
                    R.color.price_normal))
                findViewById<TextView>(R.id.newRemark3).setTextColor(ContextCompat.getColor(this,
                    R.color.price_select))
                findViewById<TextView>(R.id.newPrice1).setTextColor(ContextCompat.getColor(this,
                    R.color.black))
                findViewById<TextView>(R.id.newPrice2).setTextColor(ContextCompat.getColor(this,
                    R.color.black))
                findViewById<TextView>(R.id.newPrice3).setTextColor(ContextCompat.getColor(this,
                    R.color.white))
                findViewById<TextView>(R.id.newPriceUnit1).setTextColor(ContextCompat.getColor(
                    this,
                    R.color.black))
                findViewById<TextView>(R.id.newPriceUnit2).setTextColor(ContextCompat.getColor(
                    this,
                    R.color.black))
                findViewById<TextView>(R.id.newPriceUnit3).setTextColor(ContextCompat.getColor(
                    this,
                    R.color.white))
                findViewById<TextView>(R.id.newDay1).setTextColor(ContextCompat.getColor(this,
                    R.color.new_price_no))
                findViewById<TextView>(R.id.newDay2).setTextColor(ContextCompat.getColor(this,
                    R.color.new_price_no))
                findViewById<TextView>(R.id.newDay3).setTextColor(ContextCompat.getColor(this,
                    R.color.new_price))
            }
        }
        // Before the first tier reply only the styling applies and the selection defaults stay.
        if (memberList.size == 0) return
        mId = memberList[type].id
        mMoney = memberList[type].money
        mTime = memberList[type].day_time
        findViewById<TextView>(R.id.price).text = "￥" + memberList[type].money

        // Unlike iniPrice, this also writes newPrice, so both rows' totals show the tier picked in
        // this row.
        findViewById<TextView>(R.id.newPrice).text = "￥" + memberList[type].money

    }

    /**
     * Same pattern for the older card row: each card's top, bottom and container share one
     * selected state, the chosen card's price turns black and its savings text white, the others
     * the reverse. Afterwards it copies memberList[type] into the selection and writes only the
     * price label.
     */
    fun iniPrice(type: Int) {
        when (type) {
            0 -> {
                findViewById<LinearLayout>(R.id.tvPrice1Bottom).isSelected = true
                findViewById<LinearLayout>(R.id.tvPrice2Bottom).isSelected = false
                findViewById<LinearLayout>(R.id.tvPrice3Bottom).isSelected = false
                findViewById<LinearLayout>(R.id.tvPrice1Top).isSelected = true
                findViewById<LinearLayout>(R.id.lin_price1).isSelected = true
                findViewById<LinearLayout>(R.id.tvPrice2Top).isSelected = false
                findViewById<LinearLayout>(R.id.tvPrice3Top).isSelected = false
                findViewById<LinearLayout>(R.id.lin_price2).isSelected = false
                findViewById<LinearLayout>(R.id.lin_price3).isSelected = false
                findViewById<TextView>(R.id.tvPrice1).setTextColor(ContextCompat.getColor(this,
                    R.color.black))
                findViewById<TextView>(R.id.tvPrice2).setTextColor(ContextCompat.getColor(this,
                    R.color.white))
                findViewById<TextView>(R.id.tvPrice3).setTextColor(ContextCompat.getColor(this,
                    R.color.white))
                findViewById<TextView>(R.id.tvContent1).setTextColor(ContextCompat.getColor(
                    this,
                    R.color.white))
                findViewById<TextView>(R.id.tvContent2).setTextColor(ContextCompat.getColor(
                    this,
                    R.color.price_bottom))
                findViewById<TextView>(R.id.tvContent3).setTextColor(ContextCompat.getColor(
                    this,
                    R.color.price_bottom))
            }
            1 -> {
                findViewById<LinearLayout>(R.id.tvPrice1Bottom).isSelected = false
                findViewById<LinearLayout>(R.id.tvPrice2Bottom).isSelected = true
                findViewById<LinearLayout>(R.id.tvPrice3Bottom).isSelected = false
                findViewById<LinearLayout>(R.id.lin_price1).isSelected = false
                findViewById<LinearLayout>(R.id.lin_price2).isSelected = true
                findViewById<LinearLayout>(R.id.lin_price3).isSelected = false
                findViewById<LinearLayout>(R.id.tvPrice3Top).isSelected = false
                findViewById<LinearLayout>(R.id.tvPrice2Top).isSelected = true
                findViewById<LinearLayout>(R.id.tvPrice1Top).isSelected = false
                findViewById<TextView>(R.id.tvPrice2).setTextColor(ContextCompat.getColor(this,
                    R.color.black))
                findViewById<TextView>(R.id.tvPrice1).setTextColor(ContextCompat.getColor(this,
                    R.color.white))
                findViewById<TextView>(R.id.tvPrice3).setTextColor(ContextCompat.getColor(this,
                    R.color.white))
                findViewById<TextView>(R.id.tvContent1).setTextColor(ContextCompat.getColor(
                    this,
                    R.color.price_bottom))
                findViewById<TextView>(R.id.tvContent2).setTextColor(ContextCompat.getColor(
                    this,
                    R.color.white))
                findViewById<TextView>(R.id.tvContent3).setTextColor(ContextCompat.getColor(
                    this,
                    R.color.price_bottom))
            }
            2 -> {
                findViewById<LinearLayout>(R.id.tvPrice1Bottom).isSelected = false
                findViewById<LinearLayout>(R.id.tvPrice2Bottom).isSelected = false
                findViewById<LinearLayout>(R.id.tvPrice3Bottom).isSelected = true
                findViewById<LinearLayout>(R.id.lin_price1).isSelected = false
                findViewById<LinearLayout>(R.id.lin_price2).isSelected = false
                findViewById<LinearLayout>(R.id.lin_price3).isSelected = true
                findViewById<LinearLayout>(R.id.tvPrice3Top).isSelected = true
                findViewById<LinearLayout>(R.id.tvPrice2Top).isSelected = false
                findViewById<LinearLayout>(R.id.tvPrice1Top).isSelected = false
                findViewById<TextView>(R.id.tvPrice3).setTextColor(ContextCompat.getColor(this,
                    R.color.black))
                findViewById<TextView>(R.id.tvPrice1).setTextColor(ContextCompat.getColor(this,
                    R.color.white))
                findViewById<TextView>(R.id.tvPrice2).setTextColor(ContextCompat.getColor(this,
                    R.color.white))
                findViewById<TextView>(R.id.tvContent1).setTextColor(ContextCompat.getColor(
                    this,
                    R.color.price_bottom))
                findViewById<TextView>(R.id.tvContent2).setTextColor(ContextCompat.getColor(
                    this,
                    R.color.price_bottom))
                findViewById<TextView>(R.id.tvContent3).setTextColor(ContextCompat.getColor(
                    this,
                    R.color.white))
            }
        }
        if (memberList.size == 0) return
        mId = memberList[type].id
        mMoney = memberList[type].money
        mTime = memberList[type].day_time
        findViewById<TextView>(R.id.price).text = "￥" + memberList[type].money
    }

    /**
     * Starts four requests with no ordering between them; each reply updates only its own state,
     * so a purchase click can come before pay_version, vipDataBean or the tiers are known.
     */
    override fun start() {
        requestVipList()
        requestWalk()
        requestData()
        payVersion()
    }

    /**
     * Asks for the tier list with app_id 213. On a reply with data it stores the list in
     * memberList, resets both rows to the first tier and fills every card label from entries 0, 1
     * and 2; a reply without data or a network error only logs.
     */
    private fun requestVipList() {
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        json.put("app_id", 213)
        OkHttpUtils.getInstance()
            .postJson(ApiConfig.requestVipList, json.toString(), object : OkHttpUtils.HttpCallBack {
                @SuppressLint("SetTextI18n")
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "会员列表 data:$data")
                    val response = Gson().fromJson(data.toString(), VipListResponse::class.java)
                    if (response.data != null) {
                        memberList = response.data
                        if (state) {
                            mId = response.data[0].id
                            state = false
                        }
                        // Called after memberList is replaced, so these copy entry 0 into mId,
                        // mMoney and mTime on every reply and drop any earlier tap.
                        iniPrice(0)
                        iniNewPrice(0)
                        findViewById<TextView>(R.id.price).text = "￥" + response.data[0].money
                        findViewById<TextView>(R.id.newPrice1).text = response.data[0].money.toString()
                        findViewById<TextView>(R.id.newPrice2).text = response.data[1].money.toString()
                        findViewById<TextView>(R.id.newPrice3).text = response.data[2].money.toString()
                        // The per-day line puts avg_other after the fixed prefix exactly as the
                        // server sent it.
                        findViewById<TextView>(R.id.newDayPrice1).text =
                            "只需" + response.data[0].avg_other
                        findViewById<TextView>(R.id.newDayPrice2).text =
                            "只需" + response.data[1].avg_other
                        findViewById<TextView>(R.id.newDayPrice3).text =
                            "只需" + response.data[2].avg_other
                        // day_time becomes the day label, e.g. 90 reads as 90天.
                        findViewById<TextView>(R.id.newOriginal1).text =
                            response.data[0].day_time.toString() + "天"
                        findViewById<TextView>(R.id.newOriginal2).text =
                            response.data[1].day_time.toString() + "天"
                        findViewById<TextView>(R.id.newOriginal3).text =
                            response.data[2].day_time.toString() + "天"
                        findViewById<TextView>(R.id.newRemark1).text = response.data[0].title
                        findViewById<TextView>(R.id.newRemark2).text = response.data[1].title
                        findViewById<TextView>(R.id.newRemark3).text = response.data[2].title
                        // Older-row prices, original prices and savings pass through
                        // StringUtil.ifMoney before the currency sign is added.
                        findViewById<TextView>(R.id.tvPrice1).text =
                            "￥" + StringUtil.ifMoney(response.data[0].money)
                        findViewById<TextView>(R.id.tvPrice2).text =
                            "￥" + StringUtil.ifMoney(response.data[1].money)
                        findViewById<TextView>(R.id.tvPrice3).text =
                            "￥" + StringUtil.ifMoney(response.data[2].money)
                        findViewById<TextView>(R.id.tvRemark1).text =
                            response.data[0].day_time.toString() + "天"
                        findViewById<TextView>(R.id.tvRemark2).text =
                            response.data[1].day_time.toString() + "天"
                        findViewById<TextView>(R.id.tvRemark3).text =
                            response.data[2].day_time.toString() + "天"
                        findViewById<TextView>(R.id.original1).text =
                            "￥" + StringUtil.ifMoney(response.data[0].originalMoney)
                        findViewById<TextView>(R.id.original2).text =
                            "￥" + StringUtil.ifMoney(response.data[1].originalMoney)
                        findViewById<TextView>(R.id.original3).text =
                            "￥" + StringUtil.ifMoney(response.data[2].originalMoney)
                        // Savings are computed as originalMoney minus money in Double and shown
                        // through ifMoney. For example, 98 - 30 gives 68.0, so the text reads
                        // "立省68元"; binary fractions are rounded to cents.
                        val s1 = StringUtil.ifMoney(response.data[0].originalMoney).toDouble()
                        val d1 =
                            s1 - StringUtil.ifMoney(response.data[0].money).toDouble()
                        val s2 = StringUtil.ifMoney(response.data[1].originalMoney).toDouble()
                        val d2 =
                            s2 - StringUtil.ifMoney(response.data[1].money).toDouble()
                        val s3 = StringUtil.ifMoney(response.data[2].originalMoney).toDouble()
                        val d3 =
                            s3 - StringUtil.ifMoney(response.data[2].money).toDouble()
                        findViewById<TextView>(R.id.tvContent1).text = "立省" + StringUtil.ifMoney(d1.toString()) + "元"
                        findViewById<TextView>(R.id.tvContent2).text = "立省" + StringUtil.ifMoney(d2.toString()) + "元"
                        findViewById<TextView>(R.id.tvContent3).text = "立省" + StringUtil.ifMoney(d3.toString()) + "元"
                        // The list adapter receives the same tiers, keeping row pos aligned with
                        // entry pos for the click handler in initView.
                        priceAdapter.setList(response.data)
                        priceAdapter.notifyDataSetChanged()
                    }
                }

                override fun onError(meg: String?) {
                    Logger.d("test", "会员列表 meg:$meg")
                }
            })
    }


    /**
     * Loads page settings. is_head 1 shows the primary layout and fills its parts from the server;
     * any other value shows the news layout. Each optional part appears only when its id is above
     * 0 and its object is present, and is otherwise hidden or given a default. hideLoading runs
     * after every parsed reply and on error.
     */
    private fun requestWalk() {
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        OkHttpUtils.getInstance()
            .postJson(ApiConfig.requestVipSet, json.toString(), object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    val bean = Gson().fromJson(data.toString(), VipSetBean::class.java)
                    if (bean.data != null) {
                        if (bean.data!!.getData().is_head == 1) {
                            findViewById<RelativeLayout>(R.id.news).visibility = View.GONE
                            findViewById<RelativeLayout>(R.id.primary).visibility = View.VISIBLE
                            // The bundled background is loaded first; a server material below
                            // replaces it, and without one the image is set to black.
                            Glide.with(this@VipActivity)
                                .load(R.drawable.vip_bg_new).into(findViewById<ImageView>(R.id.vipImg))
                            val id = bean.data!!.getData().visit_id
                            if (id > 0 && bean.data!!.getData().visit != null) {
                                // The walk link shows the server's visit text; requestTourist or
                                // HomeActivity runs when it is clicked.
                                findViewById<LinearLayout>(R.id.linWalk).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.tv_walk).text =
                                    bean.data!!.getData().visit.content
                            } else {
                                findViewById<LinearLayout>(R.id.linWalk).visibility = View.GONE
                            }
                            val material_id = bean.data!!.getData().material_id
                            if (material_id > 0 && bean.data!!.getData().material != null) {
                                val string = bean.data!!.getData().material.content
                                // material.content is handed to Glide as the image source.
                                Glide.with(this@VipActivity).load(string)
                                    .into(findViewById<ImageView>(R.id.vipImg))
                            } else {
                                findViewById<ImageView>(R.id.vipImg).setImageDrawable(getDrawable(
                                    R.color.black))
                            }
                            val is_top = bean.data!!.getData().is_top
                            if (is_top > 0 && bean.data!!.getData().top != null) {
                                findViewById<TextView>(R.id.head_text).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.head_text).text =
                                    bean.data!!.getData().top.content
                            } else {
                                findViewById<TextView>(R.id.head_text).visibility = View.GONE
                            }
                            // is_exchange above 0 shows both the agreement row and the code entry;
                            // 0 or below hides both.
                            if (bean.data!!.getData().is_exchange > 0) {
                                findViewById<LinearLayout>(R.id.lin_agreement).visibility =
                                    View.VISIBLE
                                findViewById<LinearLayout>(R.id.linCode).visibility = View.VISIBLE
                            } else {
                                findViewById<LinearLayout>(R.id.lin_agreement).visibility =
                                    View.GONE
                                findViewById<LinearLayout>(R.id.linCode).visibility = View.GONE
                            }
                            val head_id = bean.data!!.getData().head_id
                            if (head_id > 0 && bean.data!!.getData().head != null) {
                                findViewById<TextView>(R.id.toolbar_vip).text =
                                    bean.data!!.getData().head.content
                            } else {
                                // Without a head text the title becomes VIP, replacing the title
                                // set in initView.
                                findViewById<TextView>(R.id.toolbar_vip).text = "VIP"
                            }
                            val remark_id = bean.data!!.getData().remark_id
                            if (remark_id > 0 && bean.data!!.getData().remark != null) {
                                findViewById<LinearLayout>(R.id.lvRemarks).visibility = View.VISIBLE
                                // Server remarks completely replace the built-in remarkList.
                                remarkList.clear()
                                // Ids run from 0 to size - 1; three remark strings give ids 0, 1
                                // and 2.
                                val size = bean.data!!.getData().remark.content.size
                                for (i in 0 until size) {
                                    remarkList.add(PublicBean(i,
                                        bean.data!!.getData().remark.content[i]))
                                }
                                remarkAdapter.setList(remarkList)
                                remarkAdapter.notifyDataSetChanged()
                            } else {
                                findViewById<LinearLayout>(R.id.lvRemarks).visibility = View.GONE
                            }
                        } else {
                            // The news layout shows bg_new and hides vipImg instead of loading
                            // server images.
                            findViewById<ImageView>(R.id.bg_new).visibility = View.VISIBLE
                            findViewById<ImageView>(R.id.vipImg).visibility = View.GONE
                            findViewById<RelativeLayout>(R.id.news).visibility = View.VISIBLE
                            findViewById<RelativeLayout>(R.id.primary).visibility = View.GONE
                        }
                    }
                    hideLoading()
                }

                override fun onError(meg: String?) {
                    Logger.d("test", "获取支付信息 meg:$meg")
                    hideLoading()
                }
            })
    }

    /**
     * Sends the token and the flavor code. A reply with channels is cached in vipDataBean; any
     * other reply keeps the earlier value, and a network error calls hideLoadings and logs.
     */
    private fun requestData() {
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        json.put("code", APKVersionCodeUtils.getFlavor())
        OkHttpUtils.getInstance()
            .postJson(ApiConfig.requestVipData, json.toString(), object : OkHttpUtils.HttpCallBack {
                @SuppressLint("SetTextI18n")
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "支付数据 data:$data")
                    val bean = Gson().fromJson(data.toString(), PayDataBean::class.java)
                    // vipDataBean is lateinit. A reply without channels, such as a failure status,
                    // leaves it unset, and showPopListView then opens no sheet.
                    if (bean?.getChannel().isNullOrEmpty()) return
                    vipDataBean = bean
                }

                override fun onError(meg: String?) {
                    hideLoadings()
                    Logger.d("test", "支付数据 meg:$meg")
                }
            })
    }

    /**
     * Posts the tier id, merchant type and pay type; VipRequestOrderCallBack receives pay_type and
     * this activity to handle the reply. requestConfig calls this for the primeval WeChat type and
     * the primeval or alipay Alipay types.
     */
    fun requestOrder(level_id: Int, merchant_type: String, pay_type: Int) {
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        json.put("level_id", level_id)
        json.put("merchant_type", merchant_type)
        json.put("pay_type", pay_type)
        Logger.d("test", "获取订单信息 json:$json")
        OkHttpUtils.getInstance()
            .postJson(ApiConfig.requestOrder, json.toString(),
                VipRequestOrderCallBack(pay_type, this))
    }

    /**
     * Shows loading, then reads the channel list; the first entry's pay_status picks the merchant
     * type passed to requestOrderList together with the current mId and mMoney. The value false or
     * an empty list shows the suspended-recharge toast and hides loading; a network error only
     * hides loading.
     */
    private fun requestChannel() {
        showLoading()
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        json.put("app_id", 213)
        json.put("code", APKVersionCodeUtils.getFlavor())
        OkHttpUtils.getInstance()
            .postJson(ApiConfig.requestChannel, json.toString(), object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    val bean = Gson().fromJson(data.toString(), ChannelBean::class.java)
                    if (!bean.data.isNullOrEmpty()) {
                        // Only the first channel entry is checked; a null or empty list suspends
                        // recharge below. An unknown pay_status shows nothing and leaves the
                        // loading indicator up.
                        when (bean.data!![0].pay_status) {
                            "alipay" -> requestOrderList(mId, mMoney, "alipay")
                            "primeval" -> requestOrderList(mId, mMoney, "primeval")
                            "reapal" -> requestOrderList(mId, mMoney, "reapal")
                            "sandH5" -> requestOrderList(mId, mMoney, "sandH5")
                            "sxy" -> requestOrderList(mId, mMoney, "sxy")
                            "sand" -> requestOrderList(mId, mMoney, "sand")
                            "false" -> {
                                toast(this@VipActivity, "暂停会员充值业务！")
                                hideLoading()
                            }
                        }
                    } else {
                        toast(this@VipActivity, "暂停会员充值业务！")
                        hideLoading()
                    }
                }

                override fun onError(meg: String?) {
                    Logger.d("test", "获取支付信息 meg:$meg")
                    hideLoading()
                }
            })
    }

    /**
     * Stores the server's pay_version when data is present; any other outcome keeps the earlier
     * value, which starts at 0.
     */
    private fun payVersion() {
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        json.put("channel", APKVersionCodeUtils.getFlavor())
        OkHttpUtils.getInstance()
            .postJson(ApiConfig.payVersion, json.toString(), object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "用户详情 data:$data")
                    val bean = Gson().fromJson(data.toString(), payBean::class.java)
                    if (bean.data == null) return
                    pay_version = bean.data!!.getPay_version()
                }

                override fun onError(meg: String?) {
                }
            })
    }

    /**
     * Shows loading, posts the config type and, on a reply, hides loading and caches the parsed
     * ConfigBean. Only when pay_version is 2 does it go further: pay_type 1 uses the first
     * channel's pay_wx, 2 its pay_ali, and any other value shows a paused toast. primeval for
     * WeChat, and primeval or alipay for Alipay, go to requestOrder; every other merchant type
     * goes to payItem, e.g. pay_type 2 with pay_ali sand calls payItem(mId, sand, 2).
     */
    fun requestConfig(pay_type: Int, type: String) {
        showLoading()
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        json.put("type", type)
        Logger.d("test", "配置信息 json:$json")
        OkHttpUtils.getInstance()
            .postJson(ApiConfig.requestConfig, json.toString(), object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "配置信息+++++ data:$data")
                    val bean = Gson().fromJson(data.toString(), ConfigBean::class.java)
                    hideLoading()
                    // A null parse leaves any earlier config in place.
                    if (bean != null) {
                        config = bean
                    }
                    if (pay_version == 2) {
                        if (pay_type == 1) {
                            if (vipDataBean.getChannel()[0].pay_wx == "primeval") {
                                requestOrder(mId,
                                    vipDataBean.getChannel()[0].pay_wx,
                                    pay_type)
                            } else {
                                payItem(mId, vipDataBean.getChannel()[0].pay_wx, pay_type)
                            }
                        } else if (pay_type == 2) {
                            if (vipDataBean.getChannel()[0].pay_ali == "primeval") {
                                requestOrder(mId,
                                    vipDataBean.getChannel()[0].pay_ali,
                                    pay_type)
                            } else if (vipDataBean.getChannel()[0].pay_ali == "alipay") {
                                requestOrder(mId,
                                    vipDataBean.getChannel()[0].pay_ali,
                                    pay_type)
                            } else {
                                payItem(mId, vipDataBean.getChannel()[0].pay_ali, pay_type)
                            }
                        } else {
                            showToastFailure("已暂停支付业务")
                        }
                    }
                }

                override fun onError(meg: String?) {
                    hideLoading()
                }
            })
    }

    /**
     * Only the token is posted; mId and type go to VipRequestOrderListCallBack together with this
     * activity. The parameters shadow the fields, so the callback keeps the values current when
     * requestChannel's reply arrived, even if the user taps another tier meanwhile.
     */
    private fun requestOrderList(mId: Int, mMoney: String, type: String) {
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        Logger.d("test", "获取支付信息 json:$json")
        OkHttpUtils.getInstance()
            .postJson(ApiConfig.requestPayType, json.toString(),
                VipRequestOrderListCallBack(type, this, mId))
    }

    /**
     * Hides the loading shown by requestConfig, then posts the order with device details and the
     * local IP; VipPayItemCallBack receives the merchant type, this activity and pay_type.
     * terminal_info joins four device values as the first two with an underscore, a slash, then
     * the last two with an underscore, e.g. A, B, C and D give A_B/C_D.
     */
    fun payItem(level_id: Int, merchant_type: String?, pay_type: Int) {
        hideLoading()
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        json.put("merchant_type", merchant_type)
        json.put("pay_type", pay_type)
        json.put("terminal_info",
            MacUtil.getIMEI(this@VipActivity) + "_" + MacUtil.getMac(this@VipActivity) + "/"
                + MacUtil.getSerialNumber() + "_" + MacUtil.getUniquePsuedoID())
        json.put("level_id", level_id)
        json.put("ip", MacUtil.getlocalIp())
        Logger.d("test", "获取订单信息 json:$json")
        OkHttpUtils.getInstance()
            .postJson(ApiConfig.requestPayItem, json.toString(),
                VipPayItemCallBack(merchant_type, this, pay_type))
    }

    /**
     * Builds the payment-method bottom sheet from the first channel in vipDataBean and the
     * selected tier. Alipay is preselected when enabled, otherwise WeChat when enabled, otherwise
     * the button reads as paused. The screen dims to half while the sheet shows and returns to
     * full on dismiss.
     */
    @SuppressLint("SetTextI18n")
    private fun showPopListView() {
        // Until the pay data reply has set vipDataBean there is no channel to offer.
        if (!::vipDataBean.isInitialized) return
        // 设置背景颜色变暗
        bgAlpha(0.5f)
        val contentView = LayoutInflater.from(this).inflate(R.layout
            .template_order_payment_method, null)
        // A fresh inflation used only as the anchor view passed to showAtLocation.
        val rootLayout = LayoutInflater.from(this).inflate(R.layout.activity_vip, null)
        // pay follows the method that ends up selected: 2 is Alipay, 1 is WeChat, 3 is none
        // available. This one IntRef is shared by every listener, so confirm reads the selection.
        val pay = kotlin.jvm.internal.Ref.IntRef().apply { element = 3 }
        // mTime gives the title, e.g. 90 reads as 90天会员.
        contentView.findViewById<TextView>(R.id.op_time).text = "$mTime" + "天会员"
        Logger.d(TAG, "showPopListView: +++++++++++++++" + vipDataBean.getChannel()[0].discount)
        // The discount text is compared as a string: exactly 0.00 hides the reduction row and the
        // original price card, and any other text shows them.
        if (vipDataBean.getChannel()[0].discount.equals("0.00")) {
            contentView.findViewById<LinearLayout>(R.id.op_lin_reduction).visibility = View.GONE
            contentView.findViewById<CardView>(R.id.op_original_price_lin).visibility = View.GONE
        } else {
            contentView.findViewById<LinearLayout>(R.id.op_lin_reduction).visibility = View.VISIBLE
            contentView.findViewById<CardView>(R.id.op_original_price_lin).visibility = View.VISIBLE
        }
        contentView.findViewById<TextView>(R.id.op_pay_reduction).text =
            "立减" + vipDataBean.getChannel()[0].discount + '元'
        // The original amount is shown struck through as the price before discount.
        contentView.findViewById<TextView>(R.id.op_original_price).text =
            "¥" + StringUtil.ifMoney(mMoney)
        contentView.findViewById<TextView>(R.id.op_original_price).paint.isAntiAlias = true
        contentView.findViewById<TextView>(R.id.op_original_price).paint.flags =
            Paint.STRIKE_THRU_TEXT_FLAG
        // The sheet is half the display height, e.g. 1920 px gives 960.
        val s = window.windowManager.defaultDisplay.height
        val window = CustomPopWindow.PopupWindowBuilder(this)
            .setView(contentView)
            .size(WindowManager.LayoutParams.MATCH_PARENT, (s * 0.5).toInt())
            .setOnDissmissListener {
                bgAlpha(1f)
            }
            .setAnimationStyle(R.style.PopAnimation)
            .create()
            .showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0)
        // An enabled WeChat shows its row and divider and hides the original price text; the
        // Alipay block below can show that text again.
        if (vipDataBean.getChannel()[0].is_pay_wx != null && vipDataBean.getChannel()[0].is_pay_wx == 1) {
            contentView.findViewById<ImageView>(R.id.op_weChat_payment).visibility = View.VISIBLE
            contentView.findViewById<LinearLayout>(R.id.op_weChat_payment_item).visibility =
                View.VISIBLE
            contentView.findViewById<View>(R.id.op_line).visibility = View.VISIBLE
            contentView.findViewById<TextView>(R.id.op_original_price).visibility = View.GONE
        } else {
            contentView.findViewById<ImageView>(R.id.op_weChat_payment).visibility = View.GONE
            contentView.findViewById<LinearLayout>(R.id.op_weChat_payment_item).visibility =
                View.GONE
            contentView.findViewById<View>(R.id.op_line).visibility = View.GONE
        }
        // When Alipay is enabled the total is mMoney minus the discount, e.g. 30 - 5.00 gives
        // 25.0, and pay becomes 2 even if WeChat is also enabled.
        if (vipDataBean.getChannel()[0].is_pay_ali != null && vipDataBean.getChannel()[0].is_pay_ali == 1) {
            contentView.findViewById<ImageView>(R.id.op_aliPay).visibility = View.VISIBLE
            contentView.findViewById<LinearLayout>(R.id.op_aliPay_item).visibility = View.VISIBLE
            contentView.findViewById<TextView>(R.id.op_original_price).visibility = View.VISIBLE
            if (vipDataBean.getChannel()[0].discount.equals("0.00")) {
                contentView.findViewById<LinearLayout>(R.id.op_lin_reduction).visibility = View.GONE
                contentView.findViewById<CardView>(R.id.op_original_price_lin).visibility =
                    View.GONE
            } else {
                contentView.findViewById<LinearLayout>(R.id.op_lin_reduction).visibility =
                    View.VISIBLE
                contentView.findViewById<CardView>(R.id.op_original_price_lin).visibility =
                    View.VISIBLE
            }
            val p = mMoney.toDouble() - vipDataBean.getChannel()[0].discount.toDouble()
            contentView.findViewById<Button>(R.id.op_button).text =
                "支付宝支付：" + StringUtil.ifMoney(p.toString()) + "元"
            contentView.findViewById<TextView>(R.id.op_price).text =
                StringUtil.ifMoney(p.toString())
            contentView.findViewById<ImageView>(R.id.op_aliPay).isSelected = true
            pay.element = 2
        } else {
            contentView.findViewById<ImageView>(R.id.op_aliPay).visibility = View.GONE
            contentView.findViewById<LinearLayout>(R.id.op_aliPay_item).visibility =
                View.GONE
            contentView.findViewById<View>(R.id.op_line).visibility = View.GONE
            // Without Alipay, WeChat shows the full mMoney with no discount taken off and pay
            // becomes 1; with neither method enabled pay is set to 3.
            if (vipDataBean.getChannel()[0].is_pay_wx != null && vipDataBean.getChannel()[0].is_pay_wx == 1) {
                contentView.findViewById<Button>(R.id.op_button).text =
                    "微信支付：" + StringUtil.ifMoney(mMoney) + "元"
                contentView.findViewById<ImageView>(R.id.op_weChat_payment).isSelected = true
                contentView.findViewById<TextView>(R.id.op_price).text =
                    StringUtil.ifMoney(mMoney)
                pay.element = 1
            } else {
                contentView.findViewById<Button>(R.id.op_button).text = "暂停支付业务"
                pay.element = 3
            }
        }
        // Each listener receives the shared pay holder; the close and pay listeners also receive
        // the popup window.
        contentView.findViewById<LinearLayout>(R.id.op_pay_close)
            .click(PopListCloseListener(window, this))
        contentView.findViewById<LinearLayout>(R.id.op_aliPay_item)
            .click(PopListAliPayListener(contentView, this, pay))
        contentView.findViewById<LinearLayout>(R.id.op_weChat_payment_item)
            .click(PopListWeChatListener(contentView, this, pay))
        val payButton: Button? = contentView.findViewById(R.id.op_button)
        if (payButton != null) {
            payButton.click(PopListPayListener(window, this, pay))
        }
    }

    /**
     * Builds the cashier JSON from the server's order data plus the cached config, then hands it
     * to PayUtil.CashierPay. config must already be set by requestConfig, or the lateinit read
     * throws. A null data or a missing field throws inside the try, and the catch then shows the
     * error and returns, so the cashier never opens with part of the fields.
     */
    fun paymentInformation(data: PayItem.Data?) {
        val finalParam = JSONObject()
        try {
            finalParam.put("version", data!!.version) // 接口版本号
            finalParam.put("sign_type", "MD5") // 签名方式
            finalParam.put("mer_no", data.mer_no) // 商户号
            finalParam.put("mer_key", data.mer_key) // 商户签名密钥
            finalParam.put("mer_order_no", data.mer_order_no) // 商户订单号
            finalParam.put("create_time", data.create_time) // 商户订单时间
            finalParam.put("expire_time", data.expire_time)
            finalParam.put("order_amt", data.order_amt) // 交易金额
            finalParam.put("notify_url", data.notify_url) // 通知地址
            finalParam.put("return_url", data.return_url) // 页面地址
            finalParam.put("create_ip", data.create_ip) // 商户 ip 地址
            finalParam.put("goods_name", data.goods_name) // 商品名称
            finalParam.put("store_id", data.store_id)
            finalParam.put("product_code", data.product_code) // 商品号
            finalParam.put("clear_cycle", data.clear_cycle) // 清算模式
            val pay_extra = JSONObject()
            finalParam.put("pay_extra", data.pay_extra)

            pay_extra.put("mer_app_id", config.mer_app_id)
            pay_extra.put("openid", config.openid)
            pay_extra.put("buyer_id", config.buyer_id)

            pay_extra.put("wx_app_id", config.wx_app_id)
            pay_extra.put("gh_ori_id", config.gh_ori_id)
            pay_extra.put("path_url", config.path_url)
            pay_extra.put("miniProgramType", config.miniProgramType)

            finalParam.put("accsplit_flag", config.accsplit_flag)
            //添加返回app的连接
            finalParam.put("jump_scheme", config.jump_scheme)

            // 商户扩展活动编号
            finalParam.put("activity_no", config.activity_no)
            // 商户扩展优惠金额
            finalParam.put("benefit_amount", config.benefit_amount)

            val key = config.signKey
            // The map holds the fields used for signing. JSONObject.put with a null value removes
            // the key, so a null order or config field makes the matching getString throw here,
            // and the catch ends the method.
            val map: MutableMap<String, String> = HashMap()
            map["version"] = finalParam.getString("version")
            map["mer_no"] = finalParam.getString("mer_no")
            map["mer_key"] = finalParam.getString("mer_key")
            map["mer_order_no"] = finalParam.getString("mer_order_no")
            map["create_time"] = finalParam.getString("create_time")
            map["order_amt"] = finalParam.getString("order_amt")
            map["notify_url"] = finalParam.getString("notify_url")
            map["create_ip"] = finalParam.getString("create_ip")
            map["store_id"] = finalParam.getString("store_id")
            map["pay_extra"] = finalParam.getString("pay_extra")
            map["accsplit_flag"] = finalParam.getString("accsplit_flag")
            map["sign_type"] = finalParam.getString("sign_type")
            // activity_no and benefit_amount join the map only when present and non-empty;
            // optString returns an empty string for a missing key.
            if (!TextUtils.isEmpty(finalParam.optString("activity_no"))) {
                map["activity_no"] = finalParam.getString("activity_no")
            }
            if (!TextUtils.isEmpty(finalParam.optString("benefit_amount"))) {
                map["benefit_amount"] = finalParam.getString("benefit_amount")
            }
            //第一步排序
            val mapList = MD5Utils.sortMap(map)
            //第二步拼接
            val stringBuffer: StringBuilder = StringBuilder()
            // Each sorted pair is appended as k=v&, then key= and signKey close the string, e.g.
            // a=1 and b=2 with signKey x give a=1&b=2&key=x.
            for (mapping in mapList) {
                val k = mapping.key
                val v = mapping.value
                stringBuffer.append(k).append("=").append(v).append("&")
            }
            stringBuffer.append("key").append("=").append(key)
            // The sign sent to the cashier is the one the server put in the order data.
            finalParam.put("sign", data.sign)
            val jsonStr = finalParam.toString()
            Logger.d("test", jsonStr)
        } catch (e: Exception) {
            showToastFailure("异常：" + e.message)
            return
        }
        // Reached only when every parameter above was built.
        PayUtil.CashierPay(this@VipActivity, finalParam.toString())
    }

    /**
     * Sends a WeChat PayReq filled from the server's prepay fields. When the installed WeChat
     * reports a support level below Build.PAY_SUPPORTED_SDK_INT, nothing is sent and no message
     * appears. No call to it appears inside this class.
     */
    fun wxPay(wechatInfo: WeChatBean) {
        val api: IWXAPI = WXAPIFactory.createWXAPI(this, wechatInfo.data.appId, false)
        val wxSdkVersion = api.getWXAppSupportAPI()
        // 微信客户端需支持支付接口
        if (wxSdkVersion >= Build.PAY_SUPPORTED_SDK_INT) {
            // The success toast shows before sendReq; any exception while building or sending
            // shows its message instead.
            try {
                val request = PayReq()
                request.appId = wechatInfo.data.appId
                request.partnerId = wechatInfo.data.partnerId
                request.prepayId = wechatInfo.data.prepayId
                request.nonceStr = wechatInfo.data.nonceStr
                request.timeStamp = wechatInfo.data.timeStamp
                request.packageValue = wechatInfo.data.packageValue
                request.sign = wechatInfo.data.sign
                request.extData = "app data"
                showToastSuccess("正在为你调起支付")
                api.sendReq(request)
            } catch (e: Exception) {
                showToastFailure("异常：" + e.message)
            }

        }
    }

    /**
     * payV2 blocks until the Alipay flow returns, so it runs on a new thread; its result map
     * reaches mHandler as a Message whose what is SDK_PAY_FLAG. No call to it appears inside this
     * class.
     */
    fun executePay(orderInfo: String) {
        val payRunnable = Runnable {
            val alipay = PayTask(this@VipActivity)
            val result = alipay.payV2(orderInfo, true)
            val msg = Message()
            msg.what = SDK_PAY_FLAG
            msg.obj = result
            mHandler.sendMessage(msg)
        }
        val payThread = Thread(payRunnable)
        payThread.start()
    }

    /**
     * Opens the WeChat mini program named by ghOriId after registering the app id. The path
     * appends token_id to pathUrl, e.g. pay? and t1 give pay?token_id=t1. miniProgramType must be
     * numeric text, or toInt throws NumberFormatException.
     */
    private fun startWxPay(context: Context, orderInfo: OrderInfo) {
        val appId = orderInfo.wxAppId
        val api: IWXAPI = WXAPIFactory.createWXAPI(context, appId)
        api.registerApp(appId)
        val req = WXLaunchMiniProgram.Req()
        req.userName = orderInfo.ghOriId
        req.path = orderInfo.pathUrl + "token_id=" + orderInfo.tokenId
        req.miniprogramType = orderInfo.miniProgramType.toInt()
        api.sendReq(req)
    }

    /**
     * Handles results from activities started with PAY_CODE or UNION_CODE; a null data intent or
     * any result code other than RESULT_OK is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        data ?: return
        if (resultCode == RESULT_OK) {
            if (requestCode == PAY_CODE) {
                val orderInfo = data.getSerializableExtra("orderInfo") as OrderInfo
                // A non-empty tokenId means the payment continues in the WeChat mini program; any
                // other result takes no action.
                if (!TextUtils.isEmpty(orderInfo.tokenId)) { // 微信支付
                    startWxPay(this, orderInfo)
                }
            } else if (requestCode == UNION_CODE) {
                // A result without extras is ignored. pay_result maps case-insensitively, so
                // SUCCESS and success both give the success text; fail and cancel get their own
                // texts, and null or any other value keeps the generic error text. The message
                // shows in a dialog whose one button dismisses it.
                val bundle = data.extras ?: return
                val result = bundle.getString("pay_result")
                var msg = "支付异常"

                if (result != null) {
                    when {
                        result.equals("success", true) -> {
                            msg = "支付成功"
                        }
                        result.equals("fail", true) -> {
                            msg = "支付失败"
                        }
                        result.equals("cancel", true) -> {
                            msg = "用户取消支付"
                        }
                    }
                }
                val alertDialog: AlertDialog.Builder = AlertDialog.Builder(this)
                alertDialog.setMessage(msg)
                alertDialog.setInverseBackgroundForced(true)
                alertDialog.setNegativeButton("确定") { dialog, which -> dialog.dismiss() }
                alertDialog.create().show()
            }
        }
    }

    /**
     * A new intent to the running activity does not reread the login extra; it only repeats the
     * membership check when login was already set from the first intent.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (login == "login") {
            requestUserDetail()
        }
    }

    /**
     * KeyBoardUtils.isSoftInputShow runs on every touch, before the event is dispatched as usual.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        KeyBoardUtils.isSoftInputShow(this)
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Same logic as the toolbar back button: from login, the token is cleared and LoginActivity
     * opens; otherwise the screen finishes.
     */
    override fun onBackPressed() {
        if (login == "login") {
            SaveUtil.setToken(null)
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
        } else {
            finish()
        }
    }

    /**
     * Layout for this screen; showPopListView also inflates it separately to anchor the sheet.
     */
    override fun layoutId(): Int {
        return R.layout.activity_vip
    }
}
