/*
 * Takes a JSON list of FileInfo from the "file" extra, copies each listed file into a fixed video
 * folder on external storage, then scans that folder and shows the videos it finds in a
 * three-column grid. Inside initData, setCopy runs before DirAndroid, so freshly copied videos are
 * already on disk when the scan fills imageData, the list the adapter shows. Grid positions 0 to 5
 * are open to everyone, while later positions send non-members to VipActivity. The download button
 * streams every listed item into the MediaStore video collection and asks the media scanner to
 * index each source file.
 */
package com.melmera.hfdsj.ui.activity.file

import android.content.ContentValues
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
import com.melmera.hfdsj.ui.activity.PlayVideoActivity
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

class VideoCopyActivity : BaseActivity() {
    /**
     * Raw JSON of the "file" extra, kept so it can be parsed into imageTypeData.
     */
    private var string: String? = null
    private var intents: Intent? = null
    /**
     * Request code compared against in onRequestPermissionsResult.
     */
    private var PERMISSION_STATUS = 0
    /**
     * Filled only by DirAndroid, which appends each matching video, and handed to the adapter in
     * initData.
     */
    private val imageData = ArrayList<FileInfo>()
    private var imgAdapter: ImgAdapter = ImgAdapter()
    private var permissionFlag = true
    /**
     * The same folder is the copy target in setCopy and the scan root in DirAndroid.
     */
    private  var path: String =
        Environment.getExternalStorageDirectory().path + "/GanXin/Video"
    /**
     * Assigned from the parsed extra in initData and replaced by the adapter's list when the
     * download button is pressed, so it must not be read before initData has run.
     */
    private lateinit var imageTypeData: ArrayList<FileInfo>

    override fun layoutId(): Int {
        return R.layout.activity_photo
    }

    override fun initData() {

        intent?.let {
            string = it.getStringExtra("file")
            // The anonymous TypeToken subclass keeps the generic element type at runtime, so Gson
            // builds FileInfo objects rather than plain maps.
            val type = object : TypeToken<ArrayList<FileInfo>>() {

            }.type

            imageTypeData = Gson().fromJson(string, type)

            // This must run before the scan below, or the videos copied on this visit would not
            // appear in the grid.
            setCopy()

            // Inside apply, memberNum, remainNum and upRemainNum resolve on SaveUtil, and
            // upRemainNum runs once per intent only when memberNum is 7 and remainNum is above 0.
            SaveUtil.apply {
                if (memberNum==7&&remainNum>0){
                    upRemainNum()
                }
            }

        }



        DirAndroid(File(path))

        imgAdapter.setList(imageData)
        imgAdapter.setBoolean(true)
        // The adapter is told the current membership so it can treat positions 6 and up
        // differently.
        imgAdapter.isMember(SaveUtil.member)

    }

    // Copies each passed-in file into the export folder unless it is already there
    private fun setCopy() {
        for (i in imageTypeData.indices) {
            // Target path inside the export folder, named after the source's fileName.
            val file = "$path${File.separator}/${imageTypeData[i].fileName}"

            // Kotlin's copyTo without overwrite throws if the target exists, so files already
            // exported are skipped, while copyTo itself creates missing parent folders.
            if (!BooleanUtil.isFileExists(file)){
                val file1 = File(imageTypeData[i].filePath)
                file1.copyTo(File(file))

            }

        }
    }

    override fun initView() {
        setTop("已导出")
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

        // Three columns, so positions 0 to 5 are the first two rows.
        findViewById<RecyclerView>(R.id.imgList).layoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.imgList).adapter = imgAdapter

        findViewById<Button>(R.id.download).text = "导出到相册"

        imgAdapter.setOnItemClickListener(object : ImgAdapter.OnItemClickListener {
            override fun onItemClick(pos: Int, item: FileInfo, data: Boolean) {
                // For example, a non-member tapping the seventh tile (pos 6) is sent to
                // VipActivity, while a tap on positions 0 to 5, or any tap by a member, does
                // nothing here.
                if (pos >= 6) {
                    if (!SaveUtil.member) {
                        val intent1 = Intent(
                            this@VideoCopyActivity,
                            VipActivity::class.java
                        )
                        startActivity(intent1)
                    }
                }

            }
        })

        imgAdapter.setLongItemClickListener(object : ImgAdapter.LongItemClickListener {

            override fun onItemLongClick(pos: Int, item: FileInfo) {


                // Locked tiles ignore a long press, and every other tile opens the player with the
                // item's filePath as "url".
                if (pos >= 6 && !SaveUtil.member) {


                } else {
                    val intent = Intent(
                        this@VideoCopyActivity,
                        PlayVideoActivity::class.java
                    )
                    intent.putExtra("url", item.filePath)
                    startActivity(intent)
                }

            }
        })


        findViewById<Button>(R.id.download).click {

            imageTypeData = imgAdapter.getList()
            // An empty list skips the export and shows a prompt toast instead.
            if (imgAdapter.getList().size > 0) {
                var failed = false
                for (i in 0 until imgAdapter.getList().size) {
                    try {

                        // Each item is copied into the gallery's video collection in its own try,
                        // so one bad path does not stop the other exports.
                        File(imgAdapter.getList()[i].filePath).inputStream().use { input ->
                            contentResolver.openOutputStream(contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                ContentValues().apply { put(MediaStore.Video.Media.DISPLAY_NAME, imgAdapter.getList()[i].fileName) })!!)!!.use { input.copyTo(it) }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        failed = true
                    }
                    // The scan broadcast is sent for the source path of every item, whether or not
                    // its copy succeeded.
                    sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,   Uri.fromFile(File(imgAdapter.getList()[i].filePath))))

                }

                // One toast for the whole export, which says so if any item failed.
                toast(this, if (failed) "导出失败" else "已导出到相册")

            } else {
                toast(this, "请选择视频")
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_STATUS) {
            // permissionFlag becomes true only when the first five results are all granted, and
            // nothing here sets it back to false.
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                grantResults[1] == PackageManager.PERMISSION_GRANTED &&
                grantResults[2] == PackageManager.PERMISSION_GRANTED &&
                grantResults[3] == PackageManager.PERMISSION_GRANTED &&
                grantResults[4] == PackageManager.PERMISSION_GRANTED) {
                permissionFlag = true
            }
        }

    }

    /**
     * Walks dirFile recursively and adds each file with a matching video extension and a fileSize
     * above 1024 to imageData. A missing folder, or a listFiles result of null, adds nothing. The
     * suffix test is case-sensitive, so "clip.MP4" is skipped.
     */
    fun DirAndroid(dirFile: File) {
        if (dirFile.exists()) {
            val files = dirFile.listFiles()
            if (files != null) {
                for (file in files) {
                    if (file.isDirectory) {
                        DirAndroid(file)
                    } else {
                        val fileName = file.name
                        if (fileName.endsWith(".mp4") || fileName.endsWith(".wmv") ||
                            fileName.endsWith(".avi") || fileName.endsWith(".mov") ||
                            fileName.endsWith(".flv") || fileName.endsWith(".mkv") ||
                            fileName.endsWith(".m4v")) {
                            // Both branches build the same child path, and the only difference is
                            // whether a separator has to be inserted between folder and name.
                            if (dirFile.path.endsWith(File.separator)) {
                                val fileInfoFromFile =
                                    FileUtil.getFileInfoFromFile(File(dirFile.path + file.name))
                                if (fileInfoFromFile.fileSize > 1024) {
                                    imageData.add(fileInfoFromFile)
                                }
                            } else {
                                val fileInfoFromFile = FileUtil.getFileInfoFromFile(
                                    File(dirFile.path + File.separator + file.name)
                                )
                                if (fileInfoFromFile.fileSize > 1024) {
                                    imageData.add(fileInfoFromFile)
                                }
                            }
                        }
                    }
                }
            }
        }
    }



    /**
     * Empty override, so the screen's work happens in initData and initView.
     */
    override fun start() {}
}
