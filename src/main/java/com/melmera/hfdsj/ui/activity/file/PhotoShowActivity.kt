/*
 * Shows one image, given as FileInfo JSON in the "file" extra, loaded with Glide, and lets the
 * user send it on to PhotoCopyActivity for export. initView reads the extras, loads the image with
 * a fallback drawable on error, and overlays the app name as a watermark when the "type" extra is
 * true or absent. The export action appends the image to imageTypeData and passes that whole list
 * as JSON in the same "file" extra that PhotoCopyActivity parses.
 */
package com.melmera.hfdsj.ui.activity.file

import android.content.Intent
import android.graphics.Bitmap
import android.view.View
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
import com.melmera.hfdsj.utils.click
import com.google.gson.Gson
import java.util.ArrayList

class PhotoShowActivity : BaseActivity() {

    private lateinit var fileInfo:FileInfo
    private var isPhoto = true
    private var isFile = true
    private var fileJson:String ? = null
    override fun layoutId(): Int {

        return R.layout.activity_photo_show

    }

    override fun initView() {
        setTop("图片预览")
        findViewById<ImageButton>(R.id.toolbar_left_image_back)?.setImageDrawable(
            ContextCompat.getDrawable(
                this,
                R.drawable.vip_back_icon
            )
        )
        findViewById<Toolbar>(R.id.toolbar)?.setBackgroundColor(
            ContextCompat.getColor(
                this,
                R.color.white
            )
        )
        findViewById<TextView>(R.id.toolbar_title).setTextColor(ContextCompat.getColor(this, R.color.black))
        findViewById<TextView>(R.id.allTV).visibility = View.VISIBLE
        findViewById<TextView>(R.id.allTV).text = "导出"

        // imageTypeData is never cleared, so a second tap sends the same FileInfo twice;
        // PhotoCopyActivity's setCopy then copies it once and skips the repeat because the
        // destination already exists.
        findViewById<TextView>(R.id.allTV).click {
            imageTypeData.add(fileInfo)
            val intent = Intent(this@PhotoShowActivity,PhotoCopyActivity::class.java)
            intent.putExtra("file", Gson().toJson(imageTypeData))
            startActivity(intent)
        }

        intent?.let {

            fileJson = intent.getStringExtra("file")
            isPhoto = intent.getBooleanExtra("isPhoto", false)
            // Defaults to true, so callers that omit "type" get the watermark.
            isFile = intent.getBooleanExtra("type",true)

            // fileInfo is assigned only here, inside the intent block, and the export click
            // handler above reads it when tapped.
            fileInfo = Gson().fromJson(fileJson, FileInfo::class.java)
            Glide.with(this)
                .load(fileInfo.filePath)
                .error(R.drawable.image)
                .into(findViewById<ImageView>(R.id.img))

            if(isFile){
                WaterMarkUtil.showWatermarkView(
                    this,
                    APKVersionCodeUtils.getAppName(this)
                )
            }

        }
    }
    /**
     * Declared below initView but initialized in the constructor like every property initializer,
     * so the list already exists when initView's click handler uses it.
     */
    private val imageTypeData = ArrayList<FileInfo>()
    private lateinit var backgroundBitmap: Bitmap

    override fun initData() {
    }

    override fun start() {
    }


}
