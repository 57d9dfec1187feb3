/*
 * Abstract activity base whose onCreate sets up the status bar, photo picker and loading dialog,
 * then calls the subclass hooks in a fixed order: layoutId, initData, initView, start. It adds
 * helpers for the toolbar, two kinds of loading dialog, success and failure toasts, and a loading
 * image in the toolbar. It also has two token-based POST requests for member data. The toolbar
 * helpers use findViewById, so they work only after setContentView has run in onCreate.
 */
package com.melmera.hfdsj.base

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toolbar

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.melmera.hfdsj.R
import com.melmera.hfdsj.advertisement.TTAdManagerHolder
import com.melmera.hfdsj.bean.UserDetailBean
import com.melmera.hfdsj.chat.DemoHelper
import com.melmera.hfdsj.constant.ApiConfig
import com.melmera.hfdsj.utils.DensityUtil
import com.melmera.hfdsj.utils.FileUtil
import com.melmera.hfdsj.utils.Logger
import com.melmera.hfdsj.utils.MySharedPreferences
import com.melmera.hfdsj.utils.ObjectOperateLock
import com.melmera.hfdsj.utils.OkHttpUtils
import com.melmera.hfdsj.utils.SaveUtil
import com.melmera.hfdsj.utils.StatusBarUtils
import com.google.gson.Gson
import com.mumu.dialog.MMLoading
import com.mumu.dialog.MMToast
import com.rain.crow.PhotoPick
import com.rain.crow.PhotoPickOptions
import com.zyao89.view.zloading.ZLoadingDialog
import com.zyao89.view.zloading.Z_TYPE

import org.json.JSONObject

abstract class BaseActivity : AppCompatActivity() {
    /**
     * Taken from the runtime class, so each subclass gets its own simple name.
     */
    val TAG = javaClass.simpleName
    val pageSize = 20
    private var mmLoading: MMLoading? = null
    private var mmToast: MMToast? = null
    private lateinit var dialog: ZLoadingDialog
    /**
     * Stays false until a successful requestMember callback sets it, so it is unreliable until
     * that network call has returned.
     */
    var isMember = false

    val operateLock by lazy {
        ObjectOperateLock()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Defaults to true when no value is stored under the key.
        var isFirstRun: Boolean =
            MySharedPreferences.SharedPreferencesUtil.getInstance(this).getData(
                "is_first_start",
                true
            ) as Boolean
        if (isFirstRun) {
            val dm = resources.displayMetrics
            // The screen height in pixels is passed to SaveUtil.setMaxSize.
            SaveUtil.setMaxSize(dm.heightPixels)
        }

        // Subclasses can change the picker setup by overriding getPhotoPickOptions, which runs
        // before the layout is set.
        PhotoPick.init(this, getPhotoPickOptions(this))


        // showLoadings and hideLoadings use this instance; as a lateinit field it throws if either
        // is called before onCreate reaches this line.
        dialog = ZLoadingDialog(this);

        StatusBarUtils.setWindowStatusBarTitleColor(this)
        StatusBarUtils.setWindowStatusTransparent(this);
        // The layout must be set before the hooks run so that their findViewById calls resolve.
        setContentView(layoutId())
        initData()
        initView()
        start()

        // TTAdManagerHolder, chat Preferences and DemoHelper are initialized only when
        // SaveUtil.getPrivateNum() returns exactly 1, and SaveUtil.setPrivateNum() is called
        // before them.
        if (SaveUtil.getPrivateNum() == 1) {

            SaveUtil.setPrivateNum()

             TTAdManagerHolder.init(this)

            //客服
            com.melmera.hfdsj.chat.Preferences.init(this)
            // 初始化SDK
            DemoHelper.getInstance().init(this)
        }


    }


    open fun getPhotoPickOptions(context: Context?): PhotoPickOptions? {
        val options = PhotoPickOptions()
        // Photos go into a "Tools" folder in public external storage; the trailing slash lets file
        // names be appended directly, and imagePath uses the same folder.
        options.filePath =
            Environment.getExternalStoragePublicDirectory("Tools").absolutePath + "/" //拍照图片存储路径
        options.imagePath = options.filePath
        options.photoPickAuthority = FileUtil.AUTHORITY //Authority最好不要与之前的重复
        options.backIcon = R.drawable.write_back //返回按钮
        options.photoPickThemeColor = R.color.img_color
        return options
    }



    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    //获取用户会员信息
    fun requestMember() {
        // Posts {"token": saved token}. If the response's data is null, the method returns early
        // and leaves isMember and the saved values unchanged.
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        OkHttpUtils.getInstance().postJson(
            ApiConfig.requestUser,
            json.toString(),
            object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "用户信息 data:$data")
                    val bean = Gson().fromJson(data.toString(), UserDetailBean::class.java)
                    val userData = bean.data ?: return
                    // A member_type of 1 gives false and any other value gives true; for example 1
                    // gives false and 2 gives true.
                    isMember = userData.member_type != 1
                    SaveUtil.setMember(userData.member_type)
                    SaveUtil.setRemainNum(userData.remain_num)
                    Logger.d("test", "用户信息 data:$isMember")
                }

                override fun onError(meg: String?) {
                    Logger.d("test", "用户信息 meg:$meg")
                }
            })
    }

    //更新剩余次数
    fun upRemainNum() {
        // Only the token is sent and the reply is just logged, so nothing saved locally changes
        // here.
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        OkHttpUtils.getInstance().postJson(
            ApiConfig.upRemainNum,
            json.toString(),
            object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "upRemainNum +++++++++++++data:$data")
                    Logger.d("test", "upRemainNum ++++++++++++data:$isMember")
                }

                override fun onError(meg: String?) {
                    Logger.d("test", "upRemainNum++++++++ meg:$meg")
                }
            })
    }

    //设置标题栏，副标题可为文字或图片资源
    @RequiresApi(21)
    open fun setTop(
        title: String,
        subTitle: Any? = null,
        isBack: (() -> Unit)? = {
            findViewById<ImageButton?>(R.id.toolbar_left_image_back)
                ?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.black_back))
            findViewById<ImageButton?>(R.id.toolbar_left_image_back)?.setOnClickListener {
                onBackPressed()
            }
        }
    ) {
        // The default isBack wires the back button to onBackPressed; passing null skips back
        // setup, and a custom lambda replaces it.
        findViewById<TextView?>(R.id.toolbar_title)?.text = title
        findViewById<TextView?>(R.id.toolbar_title)?.isSelected = true
        if (!DensityUtil.isSmallWindow(this)) {
            val layoutParams: ViewGroup.LayoutParams? = findViewById<Toolbar?>(R.id.toolbar)?.layoutParams
            // Because onCreate makes the status bar transparent, the toolbar is grown to cover it;
            // for example, a 72px status bar plus 44dp at density 3 (132px) gives 204px.
            layoutParams?.height = StatusBarUtils.getStatusBarHeight(this) + DensityUtil.dip2px(this, 44)
            findViewById<Toolbar?>(R.id.toolbar)?.layoutParams = layoutParams
        }
        isBack?.invoke()
        // A String shows the text subtitle, an Int is treated as a drawable resource id for the
        // image subtitle, and anything else, including null, hides both.
        when (subTitle) {
            is String -> {
                findViewById<ImageView?>(R.id.toolbar_subtitle_image)?.visibility = View.GONE
                findViewById<TextView?>(R.id.toolbar_subtitle)?.visibility = View.VISIBLE
                findViewById<TextView?>(R.id.toolbar_subtitle)?.text = subTitle
            }
            is Int -> {
                findViewById<TextView?>(R.id.toolbar_subtitle)?.visibility = View.GONE
                findViewById<ImageView?>(R.id.toolbar_subtitle_image)?.visibility = View.VISIBLE
                findViewById<ImageView?>(R.id.toolbar_subtitle_image)?.setImageResource(subTitle)
            }
            else -> {
                findViewById<TextView?>(R.id.toolbar_subtitle)?.visibility = View.GONE
                findViewById<ImageView?>(R.id.toolbar_subtitle_image)?.visibility = View.GONE
            }
        }
    }

    abstract fun layoutId(): Int

    abstract fun initData()

    abstract fun initView()

    abstract fun start()

    open fun bgAlpha(bgAlpha: Float) {
        val lp = window.attributes
        // The whole window's alpha is set, with 1 fully opaque and 0 fully transparent.
        lp.alpha = bgAlpha
        window.attributes = lp
    }


    /**
     *  ***************** 弹窗 ********************
     */

    /**
     *  ***************** 加载动画 ********************
     **/
    open fun showLoadings() {
        // The single ZLoadingDialog is reconfigured on each call; it ignores back presses and
        // outside touches, so only hideLoadings closes it.
        dialog.setLoadingBuilder(Z_TYPE.STAR_LOADING) //设置类型
            .setLoadingColor(Color.BLACK) //颜色
            .setHintText("正在转换中")
            .setCancelable(false)
            .setCanceledOnTouchOutside(false)
            .show()
    }

    open fun showLoading() {
        // Any earlier MMLoading is dismissed and replaced by a new one, so at most one is open
        // from this activity at a time.
        mmLoading =
            mmLoading?.let {
                it.dismiss()
                MMLoading.Builder(this).setMessage("加载中...")
                    .setCancelable(false)
                    .setCancelOutside(false).create()
            } ?: MMLoading.Builder(this)
                .setMessage("加载中...")
                .setCancelable(false)
                .setCancelOutside(false)
                .create()
        mmLoading?.show()
    }

    open fun showLoadings(msg: String?) {
        dialog.setLoadingBuilder(Z_TYPE.STAR_LOADING) //设置类型
            .setLoadingColor(Color.BLACK) //颜色
            .setHintText(msg)
            .setCancelable(false)
            .setCanceledOnTouchOutside(false)
            .show()
    }

    open fun showLoading(msg: String?) {
        mmLoading =
            mmLoading?.let {
                it.dismiss()
                MMLoading.Builder(this).setMessage(msg).setCancelable(
                    false
                )
                    .setCancelOutside(false).create()
            } ?: MMLoading.Builder(this).setMessage(msg)
                .setCancelable(false)
                .setCancelOutside(false)
                .create()
        mmLoading?.show()
    }

    open fun hideLoadings() {
        dialog.dismiss()
    }

    open fun hideLoading() {
        // The dismissed instance is kept in mmLoading, and the next showLoading dismisses it again
        // before replacing it.
        if (mmLoading != null && mmLoading!!.isShowing) {
            mmLoading!!.dismiss()
        }
    }


    /**
     *  ***************** 成功toast ********************
     **/
//success
//消息
    open fun showToastSuccess(msg: String?) {
        // The previous toast is cancelled first, so quick repeated calls replace each other
        // instead of queuing.
        mmToast =
            mmToast?.let { it.cancel(); MMToast.Builder(this).setMessage(msg).setSuccess(true).create() }
                ?: MMToast.Builder(this).setMessage(msg)
                    .setSuccess(true).create()
        mmToast?.show()


    }

    //error
    open fun showToastFailure(msg: String?) {
        // Same replacement rule as showToastSuccess, but built with setSuccess(false).
        mmToast = mmToast?.let { it.cancel(); MMToast.Builder(this).setMessage(msg).setSuccess(false).create() }
            ?: MMToast.Builder(this).setMessage(msg)
                .setSuccess(false)
                .create()
        mmToast?.show()
    }


    //刷新动画
    open fun showLoading1() {

        val toolbar_title = findViewById<TextView?>(R.id.toolbar_title)
        // This only swaps the title for the loading image; no animation is started here, though
        // hideLoading1 clears any animation on it.
        val loading_title = findViewById<ImageView?>(R.id.toolbar_loading)

        toolbar_title?.apply {
            visibility = View.GONE
        }
        loading_title?.apply {
            visibility = View.VISIBLE
        }


    }


    //刷新动画隐藏
    open fun hideLoading1() {
        val toolbar_title = findViewById<TextView?>(R.id.toolbar_title)
        val loading_title = findViewById<ImageView?>(R.id.toolbar_loading)

        toolbar_title?.apply {
            visibility = View.VISIBLE
        }
        loading_title?.apply {
            visibility = View.GONE
            clearAnimation()

        }
    }


    /**
     * This checks only the toolbar loading image, not either loading dialog.
     */
    open fun isLoading(): Boolean {
        val loading_title = findViewById<ImageView?>(R.id.toolbar_loading)
        if (loading_title?.visibility == View.VISIBLE) {
            return true
        }
        return false
    }


    //隐藏副标题图片
    open fun showSearchLoading() {

        // Only the subtitle image is hidden and hideSearchLoading shows it again; the text
        // subtitle is left alone.
        val toolbar_subtitle_image = findViewById<ImageView?>(R.id.toolbar_subtitle_image)
        toolbar_subtitle_image?.apply {
            visibility = View.GONE
        }
    }

    //显示副标题图片
    open fun hideSearchLoading() {
        val toolbar_subtitle_image = findViewById<ImageView?>(R.id.toolbar_subtitle_image)
        toolbar_subtitle_image?.apply {
            visibility = View.VISIBLE
        }
    }
}
