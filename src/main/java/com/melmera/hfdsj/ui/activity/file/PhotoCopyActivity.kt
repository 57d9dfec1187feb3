/*
 * Copies a list of images passed in as JSON into a photo folder on external storage, then scans
 * that folder and shows every image found in a three-column grid. initData parses the "file"
 * extra, copies each entry with setCopy, then fills imageData through DirAndroid and hands it to
 * imgAdapter, so the grid shows the whole folder and not only the files passed in. The first six
 * grid positions are open to everyone, while later ones send non-members to VipActivity on tap and
 * ignore their long presses. The download button inserts every listed image into the system
 * gallery and asks the media scanner to index each path.
 */
package com.melmera.hfdsj.ui.activity.file

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melmera.hfdsj.R
import com.melmera.hfdsj.base.BaseActivity
import com.melmera.hfdsj.bean.FileInfo
import com.melmera.hfdsj.ui.activity.VipActivity
import com.melmera.hfdsj.ui.adapter.ImgAdapter
import com.melmera.hfdsj.utils.BooleanUtil
import com.melmera.hfdsj.utils.FileUtil
import com.melmera.hfdsj.utils.SaveUtil
import com.melmera.hfdsj.utils.click
import com.melmera.hfdsj.utils.toast
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.util.ArrayList

class PhotoCopyActivity : BaseActivity() {

    /**
     * Target folder for the copies and root of the scan; it is a plain file path built from
     * external storage, not a content URI.
     */
    private var path = Environment.getExternalStorageDirectory().path+ "/GanXin/Photo"
    private var fileJson : String? = null
    /**
     * Request code matched in onRequestPermissionsResult; with its value 0, only results for
     * request code 0 are handled.
     */
    private var PERMISSION_STATUS = 0
    /**
     * Filled only by DirAndroid and never cleared, so each scan appends to it; it is the list the
     * adapter displays.
     */
    private val imageData = ArrayList<FileInfo>()
    private var imgAdapter = ImgAdapter()
    private var permissionFlag = true
    private lateinit var intents: Intent
    /**
     * Set in initData from the intent extra, then replaced by a copy of the adapter's items when
     * download is pressed.
     */
    private lateinit var imageTypeData:ArrayList<FileInfo>
    override fun layoutId(): Int {
        return R.layout.activity_photo
    }

    override fun initData() {
        intent?.let {

            fileJson = intent.getStringExtra("file")
            val fileList = object : TypeToken<ArrayList<FileInfo>>() {}.type
            // The TypeToken carries the element type, so Gson builds an ArrayList of FileInfo
            // rather than a list of untyped maps.
            imageTypeData = Gson().fromJson(fileJson, fileList)
            setCopy()
            // upRemainNum runs only when memberNum is exactly 7 and remainNum is positive;
            // memberNum 7 with remainNum 0 skips it.
            if (SaveUtil.memberNum == 7 && SaveUtil.remainNum > 0){
                upRemainNum()
            }
        }
        // Scanning after setCopy means freshly copied images are already on disk and appear in the
        // grid.
        DirAndroid(File(path))
        imgAdapter.setList(imageData)
        imgAdapter.setBoolean(true)
        imgAdapter.isMember(SaveUtil.member)

    }

    /**
     * Copies each passed-in file into path under its fileName, skipping any name already there, so
     * a list holding the same file twice copies it once and reruns never overwrite. Kotlin's
     * copyTo creates missing parent folders and throws if the source file does not exist, which
     * ends the loop at that entry.
     */
    private fun setCopy() {
        for (i in 0 until imageTypeData.size){
            val fileName = path +File.separator +"/"+ imageTypeData[i].fileName
            if (!BooleanUtil.isFileExists(fileName)) {
                val file = File(imageTypeData[i].filePath)
                val desFile = File(fileName)
                file.copyTo(desFile)
            }
        }
    }

    override fun initView() {

        setTop("已导出")
        findViewById<ImageButton>(R.id.toolbar_left_image_back)?.setImageDrawable(
            ContextCompat.getDrawable(
                this,
                R.drawable.write_back2
            )
        )
        findViewById<Toolbar>(R.id.toolbar)?.setBackgroundColor(
            ContextCompat.getColor(
                this,
                R.color.toolbar_color
            )
        )
        findViewById<TextView>(R.id.toolbar_title).setTextColor(ContextCompat.getColor(this, R.color.white))
        // Three columns per row, so the six free positions, 0 to 5, fill the first two rows.
        findViewById<RecyclerView>(R.id.imgList).layoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.imgList).adapter = imgAdapter
        findViewById<Button>(R.id.download).text = "导出到相册"
        imgAdapter.setOnItemClickListener(object : ImgAdapter.OnItemClickListener {
            override fun onItemClick(pos: Int, item: FileInfo, checked: Boolean) {

                // Position 6 is the seventh image: a non-member tapping it or any later one is
                // sent to VipActivity.
                if (pos >= 6 && !SaveUtil.member) {
                    val intent = Intent(this@PhotoCopyActivity, VipActivity::class.java)
                    startActivity(intent)
                }
            }
        })

        imgAdapter.setLongItemClickListener(object : ImgAdapter.LongItemClickListener {
            override fun onItemLongClick(pos: Int, item: FileInfo) {
                // Mirrors the tap rule: a long press opens the full preview for positions 0 to 5,
                // or for any position when the user is a member; otherwise nothing happens.
                if (pos < 6 || SaveUtil.member) {
                    intents = Intent(this@PhotoCopyActivity, PhotoShowActivity::class.java)
                    intents.putExtra("file", Gson().toJson(item))
                    startActivity(intents)
                }
            }
        })

        findViewById<Button>(R.id.download).click {
            // The adapter's items hold the same files as imageData, so this makes imageTypeData
            // point at the scanned images rather than the ones passed in.
            imageTypeData = ArrayList(imgAdapter.data)
            if (imgAdapter.data.size > 0) {
                var failed = false
                for (i in 0 until imgAdapter.data.size) {
                    try {
                        // A failure for one image is printed and skipped so the rest of the list
                        // is still exported; the toast below then reports it.
                        MediaStore.Images.Media.insertImage(
                            contentResolver, imgAdapter.data[i].filePath,
                            imgAdapter.data[i].fileName, null
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                        failed = true
                    }
                    // The scan request is sent for every path, including those whose insert
                    // failed.
                    sendBroadcast(
                        Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.fromFile(File(imgAdapter.data[i].filePath))
                        )
                    )
                }
                // One toast for the whole export, not one per image.
                this.toast(if (failed) "导出失败" else "已导出到相册")
            } else {
                // Reached when the folder scan found no images, since the adapter holds only what
                // DirAndroid collected.
                this.toast("请选择图片")
            }
        }

    }


    override fun start() {

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_STATUS) {
            // Reads the first five results, so it expects a request of at least five permissions;
            // permissionFlag becomes true only when all five are granted and is otherwise left as
            // it was.
            if (grantResults.isNotEmpty()
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED
                && grantResults[2] == PackageManager.PERMISSION_GRANTED
                && grantResults[3] == PackageManager.PERMISSION_GRANTED
                && grantResults[4] == PackageManager.PERMISSION_GRANTED
            ) {
                permissionFlag = true
            }
        }
    }
    /**
     * Walks dirFile depth-first, recursing into each subfolder, and appends to imageData every
     * file whose name ends in one of the listed extensions and whose FileInfo fileSize exceeds
     * 1024. Matching is case-sensitive, so photo.JPG is skipped. A missing folder, or one whose
     * listing returns null, adds nothing.
     */
    fun DirAndroid(dirFile: File) {
        if (dirFile.exists()) {
            val files: Array<File>? = dirFile.listFiles()
            if (files != null) {
                for (file: File in files){
                    if (file.isDirectory) {
                        DirAndroid(file)
                    } else {
                        val fileName: String = file.name
                        if (fileName.endsWith(".jpg")
                            || fileName.endsWith(".jpeg")
                            || fileName.endsWith(".bmp")
                            || fileName.endsWith(".gif")
                            || fileName.endsWith(".png")
                            || fileName.endsWith(".icon")
                            || fileName.endsWith(".emf")
                            || fileName.endsWith(".tif")
                            || fileName.endsWith(".wmf")
                        ) {
                            // Rebuilds the child path so one separator joins folder and name: /a/
                            // with b.png gives /a/b.png, and /a with b.png also gives /a/b.png.
                            if (dirFile.path.endsWith(File.separator)){
                                val fileInfo = FileUtil.getFileInfoFromFile(File(dirFile.path + file.name))
                                if (fileInfo.fileSize > 1024){
                                    imageData.add(fileInfo)
                                }
                            }else{
                                val fileInfo = FileUtil.getFileInfoFromFile(File(dirFile.path + File.separator + file.name))
                                if (fileInfo.fileSize > 1024){
                                    imageData.add(fileInfo)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
