/*
 * Builds a form that is either "feedback" or "refund appeal", chosen by SaveUtil.getExamine() when
 * the view is set up. Attached pictures live in picture, which is the same list handed to
 * FeedbackAdapter for a grid capped at four. Tapping the slot just past the last picture asks for
 * storage and camera permission, then opens a picker that allows only the remaining slots. The
 * adapter receives the compressed paths. The submit button only checks that both text fields are
 * filled, shows a toast and closes the page.
 */
package com.melmera.hfdsj.ui.activity

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.melmera.hfdsj.R
import com.melmera.hfdsj.base.BaseActivity
import com.melmera.hfdsj.ui.activity.carw.GlideImageLoader
import com.melmera.hfdsj.ui.activity.carw.myPhotoPickConfig
import com.melmera.hfdsj.ui.adapter.FeedbackAdapter
import com.melmera.hfdsj.utils.MyLayoutManager
import com.melmera.hfdsj.utils.SaveUtil
import com.melmera.hfdsj.utils.click
import com.melmera.hfdsj.utils.toast
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.rain.crow.controller.PhotoPickConfig
import kotlinx.android.synthetic.main.activity_feedback.*

class FeedbackActivity : BaseActivity() {

    override fun layoutId(): Int {
        return R.layout.activity_feedback
    }

    override fun initView() {


        // True selects the plain feedback texts and hides the service note. False shows refund
        // wording plus the 3-7 working day note.
        if (SaveUtil.getExamine()) {
            setTop("意见反馈")
            imgTV.text = "添加图片更方便我们处理您的问题哦(选填)"
            editText.hint = "请输入您的反馈意见(字数500以内)！"
            serviceTV.visibility = View.GONE

        } else {
            setTop("申诉退款")
            imgTV.text = "申请退款上传支付截图或订单截图更方便我们处理您的问题哦(选填)"
            editText.hint = "请输入您的申诉问题(字数500以内)！"
            serviceTV.text = "客服会在3-7个工作日,处理您的问题"
            serviceTV.visibility = View.VISIBLE
        }
        val mLayoutManager: RecyclerView.LayoutManager = MyLayoutManager()
        mLayoutManager.isAutoMeasureEnabled = true
        pictureList.layoutManager = mLayoutManager
        // The 4 passed here matches the cap used in maxPickSize below. The adapter and this
        // activity share the same picture list.
        feedbackAdapter = FeedbackAdapter(this, picture, 4)
        feedbackAdapter!!.setOnItemClickListener { _, position ->

            XXPermissions.with(this)
                    // 申请多个权限
                    .permission(Permission.MANAGE_EXTERNAL_STORAGE)
                    .permission(Permission.CAMERA)
                    .request(object : OnPermissionCallback {
                        override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                            // all is true only when both permissions are granted; with a partial
                            // grant nothing happens.
                            if (all) {
                                // Only the slot after the last picture opens the picker. For
                                // example, with 2 pictures, tapping position 2 allows 4 - 2 = 2
                                // more, and tapping positions 0 or 1 does nothing.
                                if (picture.size == position) {
                                    myPhotoPickConfig.Builder(this@FeedbackActivity)
                                        .imageLoader(GlideImageLoader()) // 加载图片的库
                                        .spanCount(PhotoPickConfig.GRID_SPAN_COUNT) // 设置每行显示的图片数量
                                        .pickMode(PhotoPickConfig.MODE_PICK_MORE) // 设置选择模式(MODE_PICK_SINGLE or MODE_PICK_MORE)
                                        .maxPickSize(4 - picture.size) // 最多还能选择的图片数量
                                        .setMimeType(1) // 设置需要显示的媒体类型
                                        .showCamera(false) // 是否显示拍照
                                        .clipCircle(false) //设置圆形裁剪
                                        .showOriginal(false) //是否显示原图选择按钮
                                        .startCompression(true) //是否同步启动压缩
                                        .setCallback { photoList ->
                                            for (i in photoList.indices) {
                                                // The picked images are added by their compressed
                                                // paths. The next maxPickSize depends on addData
                                                // growing picture.
                                                feedbackAdapter!!.addData(photoList[i].compressionPath)
                                            }
                                        }
                                        .build()

                                }
                            }
                        }

                        override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                            // never means the user has denied permanently, so the app opens the
                            // system permission page. Otherwise it only shows the toast and the
                            // user may tap again.
                            if (never) {
                                toast(this@FeedbackActivity, "请打开存储和相机权限")
                                // 如果是被永久拒绝就跳转到应用权限系统设置页面
                                XXPermissions.startPermissionActivity(this@FeedbackActivity, permissions)
                            } else {

                                toast(this@FeedbackActivity, "请打开存储和相机权限")
                            }
                        }
                    })

        }
        pictureList.adapter = feedbackAdapter

        download.click {

            // Both fields must hold text; an empty one shows its prompt and the page stays.
            if (editText.editableText.isEmpty()) {
                toast(this, "请输入邮箱")
            } else if (phone_edit.editableText.isEmpty()) {
                toast(this, "请输入手机号")
            } else {
                // The success toast follows the same mode as the page texts.
                if (SaveUtil.getExamine()) {
                    toast(this, "谢谢你的反馈")
                } else {
                    toast(this, "申诉成功")
                }
                // Closing the page drops the typed text and the chosen pictures.
                finish()
            }
        }
    }

    override fun initData() {
    }

    override fun start() {
    }

    // It is assigned in initView before any listener uses it, which is what the !! calls depend
    // on.
    var feedbackAdapter: FeedbackAdapter? = null
    private var type = ""
    val picture: MutableList<String> = ArrayList()

}
