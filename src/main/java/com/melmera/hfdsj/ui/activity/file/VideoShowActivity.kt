/*
 * Previews a single FileInfo, passed as JSON in the "file" extra, by loading its filePath into an
 * ImageView with Glide and then laying the app's name over the screen as a watermark. All of this
 * work happens in initView once the toolbar is styled, while initData and start are empty.
 */
package com.melmera.hfdsj.ui.activity.file

import android.graphics.Bitmap
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toolbar

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.melmera.hfdsj.R
import com.melmera.hfdsj.base.BaseActivity
import com.melmera.hfdsj.bean.FileInfo
import com.melmera.hfdsj.ui.view.WaterMarkUtil
import com.melmera.hfdsj.utils.APKVersionCodeUtils
import com.google.gson.Gson

class VideoShowActivity : BaseActivity() {
    private var string: String? = null
    /**
     * Lateinit, assigned only when the intent is parsed in initView.
     */
    private lateinit var fileInfo: FileInfo

    private var isPhoto = true
    private var isFile = true


    private var backgroundBitmap: Bitmap? = null

    override fun layoutId(): Int {
        return R.layout.activity_photo_show
    }

    override fun initData() {

    }

    override fun initView() {
        setTop("图片预览")
        val toolbarLeftImageBack = findViewById<ImageButton>(R.id.toolbar_left_image_back)
        if (toolbarLeftImageBack != null) {
            toolbarLeftImageBack.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.write_back2
                )
            )
        }
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        if (toolbar != null) {
            toolbar.setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    R.color.toolbar_color
                )
            )
        }
        val toolbarTitle = findViewById<TextView>(R.id.toolbar_title)
        toolbarTitle.setTextColor(ContextCompat.getColor(this, R.color.white))

        intent?.let {
            string = it.getStringExtra("file")
            // A missing "isPhoto" extra leaves the flag false.
            isPhoto = it.getBooleanExtra("isPhoto", false)
            fileInfo = Gson().fromJson(string, FileInfo::class.java)

            // Glide loads the path asynchronously and shows the placeholder image drawable if the
            // load fails.
            Glide.with(this)
                .load(fileInfo.filePath)
                .error(R.drawable.image)
                .into(findViewById<ImageView>(R.id.img))


            // The watermark text is the app name from APKVersionCodeUtils.getAppName.
            WaterMarkUtil.showWatermarkView(this,APKVersionCodeUtils.getAppName(this))
        }


    }

    override fun start() {}
}
