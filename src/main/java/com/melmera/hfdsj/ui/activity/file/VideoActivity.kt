/*
 * Lets the user browse the video files found on shared storage for one chosen source, open them,
 * and copy them into the gallery. initData reads the source key. initView builds the grid and the
 * popup, then asks for all-files storage access. Once access is granted, the handler starts a
 * background walk in setData, which fills imageData through the recursive walkers and posts the
 * list to the adapter. The handler then plays a timed progress popup driven by maxSize and nums,
 * and ends in a result dialog or the empty-state layout. Item clicks open a player or a preview,
 * and non-members are sent to the membership screen from position 6 upward.
 */
package com.melmera.hfdsj.ui.activity.file

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.PopupWindow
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
import com.melmera.hfdsj.utils.FileUtil
import com.melmera.hfdsj.utils.SaveUtil
import com.melmera.hfdsj.utils.click
import com.melmera.hfdsj.utils.toast
import com.google.gson.Gson
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.mumu.dialog.MMAlertDialog
import com.white.progressview.HorizontalProgressView

import java.io.File
import kotlin.concurrent.thread

class VideoActivity : BaseActivity() {
    /**
     * Number of files found by the last scan. It is set on the main thread at the end of setData
     * and read by handler steps 2 and 4 to pace the progress popup.
     */
    private var maxSize = 0
    /**
     * Countdown of remaining progress steps. Step 2 sets it to at most 10 and lowers it by one,
     * and each non-final step 4 lowers it again, so numX = 100 - nums*10 climbs by 10 per step.
     */
    private var nums = 0
    private lateinit var mPopupWindow: PopupWindow
    private lateinit var popview: View
    /**
     * Results of the storage walk. The walkers append to it on the scan thread, and the UI block
     * in setData and handler step 3 read it later on the main thread.
     */
    private val imageData: ArrayList<FileInfo> = ArrayList()
    private val imageTypeData: ArrayList<FileInfo> = ArrayList()
    private val FileList: ArrayList<FileInfo> = ArrayList()
    var wxOldPath = Environment.getExternalStorageDirectory().path + "/tencent/micromsg/download/"
    var wxPath = Environment.getExternalStorageDirectory().path + "/Android/data/com.tencent.mm/MicroMsg/Download"
    var qqOldPath = Environment.getExternalStorageDirectory().path + "/tencent/QQfile_recv"
    var qqPath = Environment.getExternalStorageDirectory().path + "/Android/data/com.tencent.mobileqq/Tencent/QQfile_recv"

    val sdpath = Environment.getExternalStorageDirectory().absolutePath

    private var imgAdapter = ImgAdapter()
    private var PERMISSION_STATUS = 0
    private var permissionFlag = true
    /**
     * Shared by the click and long-click handlers; each assigns a fresh Intent before using it.
     */
    private lateinit var intents: Intent
    /**
     * Source key from the "file" extra. Only "video", "qqVideo", "ddVideo" and "wxVideo" select
     * folders in setData.
     */
    private var string = "img"
    override fun layoutId(): Int {
        return R.layout.activity_photo
    }

    public override fun initData() {
        if(intent!=null){
            // A missing extra becomes the text "null" through the template. That matches no branch
            // in setData, so the list stays empty.
            string = "${intent.getStringExtra("file")}"
        }
    }

    override fun start() {
    }

    /**
     * Sets up the toolbar, the grid, the item listeners and the popup, and ends with the
     * permission request that starts the scan.
     */
    override fun initView() {
        setTop("视频选择")
        findViewById<ImageButton>(R.id.toolbar_left_image_back)?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.vip_back_icon))
        findViewById<Toolbar>(R.id.toolbar)?.setBackgroundColor(ContextCompat.getColor(this, R.color.app_theme_bg))
        findViewById<TextView>(R.id.toolbar_title).setTextColor(ContextCompat.getColor(this, R.color.white))

        // Positions count across rows, so with 3 columns the membership cut at position 6 falls at
        // the start of the third row.
        findViewById<RecyclerView>(R.id.imgList).layoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.imgList).adapter = imgAdapter
        // The adapter gets the membership flag once here, while the listeners below read
        // SaveUtil.member again on every click.
        imgAdapter.isMember(SaveUtil.member)
        // Must run before the scan starts, because handler step 2 shows mPopupWindow, a lateinit
        // field that only setPopWindow assigns. The permission request at the end of initView is
        // what starts the scan.
        setPopWindow()
        imgAdapter.setOnItemClickListener(object : ImgAdapter.OnItemClickListener {
            override fun onItemClick(pos: Int, item: FileInfo, data: Boolean) {
                // Positions 0 to 5 play for everyone. From position 6 on, non-members are sent to
                // VipActivity instead of the player.
                if (pos >= 6 && !SaveUtil.member){
                    startActivity(Intent(this@VideoActivity, VipActivity::class.java))
                } else{
                    intents =
                        Intent(this@VideoActivity, PlayVideoActivity::class.java)
                    intents.putExtra(
                        "url",
                        item.filePath
                    )
                    startActivity(intents)
                }
            }
        })

        imgAdapter.setOnMoreClickListener(object : ImgAdapter.OnMoreClickListener {
            override fun onItemClick(pos: Int, item: FileInfo, data: Boolean) {
                // Only the membership redirect is handled here. For positions below 6, or for
                // members, the more button does nothing in this class.
                if (pos >= 6 && !SaveUtil.member){
                    startActivity(Intent(this@VideoActivity, VipActivity::class.java))
                }
            }
        })
        imgAdapter.setLongItemClickListener(object : ImgAdapter.LongItemClickListener {
            override fun onItemLongClick(pos: Int, item: FileInfo) {
                // The opposite test to the click handler: for non-members, items from position 6
                // up ignore a long press instead of opening VipActivity.
                if (pos < 6 || SaveUtil.member){
                    intents = Intent(
                        this@VideoActivity,
                        VideoShowActivity::class.java
                    )
                    // Only the first item gets "type" set to false; other positions send no "type"
                    // extra.
                    if (pos == 0){
                        intents.putExtra("type",false )
                    }
                    // The preview gets the whole FileInfo as JSON, unlike the click path, which passes
                    // only filePath as "url" to the player.
                    intents.putExtra("file", Gson().toJson(item))
                    startActivity(intents)
                }

            }

        })
        // Exports every entry of the adapter's list. An empty list only shows a prompt.
        findViewById<Button>(R.id.download).click{ v ->
            if (imgAdapter.getList().size > 0){
                var failed = false
                for (i in 0 until imgAdapter.getList().size){
                    // If insert returns null or openOutputStream returns null, the !! throws a
                    // NullPointerException, which the catch below counts as a failure.
                    try {
                        // Each file is copied on its own into the gallery's video collection. A
                        // failure is logged, reported once at the end, and the loop moves on.
                        File(imgAdapter.getList()[i].filePath).inputStream().use { input ->
                            contentResolver.openOutputStream(contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                ContentValues().apply { put(MediaStore.Video.Media.DISPLAY_NAME, imgAdapter.getList()[i].fileName) })!!)!!.use { input.copyTo(it) }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        failed = true
                    }
                    // Sent after the try block, so the scan request goes out for each source path
                    // whether or not its copy succeeded.
                    sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.fromFile(File(imgAdapter.getList()[i].filePath))))
                }
                // One toast covers the whole batch: a single failed file makes it report failure
                // even when other files were copied.
                toast(if (failed) "导出失败" else "已导出到相册")
                         }else{
                toast("请选择视频")
            }

        }
        // Requests all-files access through XXPermissions. The scan starts only from onGranted
        // with every permission granted, so without the grant neither the list nor the popup
        // appears.
        XXPermissions.with(this)
            .permission(Permission.MANAGE_EXTERNAL_STORAGE)
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: List<String>, all: Boolean) {
                    if (all) {
                        // setData only appends to imageData, so it is cleared before each scan to
                        // avoid duplicate entries.
                        imageData.clear()
                        val msg = Message()
                        msg.what = 1
                        // Posted to the handler instead of called directly, so the walk starts 300
                        // ms later from handler step 1, on its own thread.
                        handler.sendMessageDelayed(msg, 300)
                    }
                }

                override fun onDenied(permissions: List<String>, never: Boolean) {
                    // never means the prompt was blocked for good, so the app's settings page is
                    // opened. Otherwise only the toast is shown and no new request is made here.
                    if (never) {
                        toast("请打开存储权限")
                        // 如果是被永久拒绝就跳转到应用权限系统设置页面
                        XXPermissions.startPermissionActivity(this@VideoActivity, permissions)
                    } else {
                        toast("请打开存储权限")
                    }
                }
            })
    }

    /**
     * Runs on the scan thread started by handler step 1, after onGranted cleared imageData. A
     * source key that matches no branch leaves imageData empty, so maxSize becomes 0 and step 4
     * shows the empty-state layout.
     */
    fun setData() {
        // The first when fills imageData from the folders for the chosen source, on the scan
        // thread. The second when binds the list to the adapter, on the main thread.
        when (string) {
            "video" -> {
                val rootPath = Environment.getExternalStorageDirectory().absolutePath
                // Walks the whole storage root: files at the top level are checked by dirOther
                // itself, and each subfolder is handed to DirAndroid.
                dirOther(File(rootPath))
            }
            "qqVideo" -> {
                val rootPath = Environment.getExternalStorageDirectory().path
                val AndroidQQPath = rootPath+"/Android/data/com.tencent.mobileqq/Tencent"
                val AndroidHi = Environment.getExternalStorageDirectory().path+"/Pictures/QQ"
                val rootQQMobilePath  = rootPath+"/tencent/MobileQQ"
                val rootQQFile_recv = rootPath+"/tencent/QQ_Images"
                // The folders are walked in this order and results are appended, so imageData
                // keeps this order. A folder that does not exist adds nothing.
                DirAndroid(File(AndroidQQPath))
                DirAndroid(File(AndroidHi))
                DirAndroid(File(rootQQMobilePath))
                DirAndroid(File(rootQQFile_recv))
            }
            "ddVideo" -> {

                val rootPath = Environment.getExternalStorageDirectory().path
                val dingDingPathMedia = rootPath+"/DingTalk"
                DirAndroid(File(dingDingPathMedia))
            }
            "wxVideo" -> {
                val rootPath = Environment.getExternalStorageDirectory().path
                val AndroidWxPath = rootPath + "/Android/data/com.tencent.mm/MicroMsg"
                val AndroidWxPathHi = rootPath + "/Pictures/WeiXin"
                val rootWxPath = rootPath + "/tencent/MicroMsg"
                DirAndroid(File(AndroidWxPath))
                DirAndroid(File(AndroidWxPathHi))
                DirAndroid(File(rootWxPath))
            }
        }
        runOnUiThread {
            // A screen closed during the walk takes no results.
            if (isDestroyed) return@runOnUiThread
            when (string) {
                "video" -> {
                    imgAdapter.setList(imageData)
                    imgAdapter.setBoolean(true)
                }
                "qqVideo" -> {
                    imgAdapter.setList(imageData)
                    imgAdapter.setBoolean(true)
                }
                "ddVideo" -> {
                    imgAdapter.setList(imageData)
                    imgAdapter.setBoolean(true)
                }
                "wxVideo" -> {
                    imgAdapter.setList(imageData)
                    imgAdapter.setBoolean(true)
                }
            }

            // Set here on the main thread before step 2 is queued on the same thread, so step 2
            // reads the final count.
            maxSize = imageData.size
            handler.sendEmptyMessage(2)
        }
    }

    /**
     * Reads file paths from MediaStore's image collection, newest modified first, and keeps files
     * larger than 1 KB.
     */
    fun getImages() {
        val columns = arrayOf(
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME,
        )

        //columns[2] 是图片修改日期字段，按日期倒序排列图片
        val cursor = contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
            columns[2] + "  desc"
        )
        val cursor1 = contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
            columns[2] + "  desc"
        )
        // A null cursor makes the !! throw. The DATA column gives the file path that FileUtil
        // turns into a FileInfo.
        while (cursor!!.moveToNext()) {
            val path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))
            val fileInfoFromFile = FileUtil.getFileInfoFromFile(File(path))

            // The test is strictly greater than 1024 bytes, so a file of exactly 1 KB is left out,
            // the same limit the walkers use.
            if (fileInfoFromFile.fileSize > 1024L) {
                imageData.add(fileInfoFromFile)
            }
        }
        cursor.close()
        while (cursor1!!.moveToNext()) {
            val path = cursor1.getString(cursor1.getColumnIndex(MediaStore.Images.Media.DATA))
            val fileInfoFromFile = FileUtil.getFileInfoFromFile(File(path))
            if (fileInfoFromFile.fileSize > 1024L) {
                imageData.add(fileInfoFromFile)
            }
        }
        cursor1.close()
    }

    /**
     * Recursive walk that skips any subfolder whose name ends with "Android", for example the
     * storage root's Android folder and everything under it. Other subfolders are walked with
     * DirAll again.
     */
    fun DirAll(dirFile: File) {
        if (dirFile.exists()) {
            val allFile = dirFile.listFiles()
            if (allFile != null) {
                for (file in allFile) {
                    if (file.isDirectory) {
                        if (!file.name.endsWith("Android")) {
                            DirAll(file)
                        }
                    } else {
                        // The extension match is case-sensitive and checks only the end of the
                        // name, so "clip.mp4" is taken and "CLIP.MP4" is not.
                        if (file.name.endsWith(".mp4") || file.name.endsWith(".wmv")  || file.name.endsWith(".avi") || file.name.endsWith(".mov") || file.name.endsWith(".flv") || file.name.endsWith(".mkv") || file.name.endsWith(".m4v")) {
                            // Rebuilds the child path from its parent: "/storage/emulated/0" plus
                            // "clip.mp4" gives "/storage/emulated/0/clip.mp4", and a parent that
                            // already ends in the separator, such as "/", gets no second one.
                            if (dirFile.path.endsWith(File.separator)) {
                                val fileInfoFromFile = FileUtil.getFileInfoFromFile(File(dirFile.path + file.name))
                                if (fileInfoFromFile.fileSize > 1024L) {
                                    imageData.add(fileInfoFromFile)
                                }
                            } else {
                                val fileInfoFromFile = FileUtil.getFileInfoFromFile(File(dirFile.path + File.separator + file.name))
                                if (fileInfoFromFile.fileSize > 1024L) {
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
     * Same walk as DirAll but with no folder filter, so it goes down into every subfolder,
     * including ones named Android. A folder that does not exist, or whose listFiles returns null,
     * adds nothing.
     */
    fun DirAndroid(dirFile: File) {
        if (dirFile.exists()) {
            val allFile = dirFile.listFiles()
            if (allFile != null) {
                for (file in allFile) {
                    if (file.isDirectory) {
                        DirAndroid(file)
                    } else {
                        if (file.name.endsWith(".mp4") || file.name.endsWith(".wmv")  || file.name.endsWith(".avi") || file.name.endsWith(".mov") || file.name.endsWith(".flv") || file.name.endsWith(".mkv") || file.name.endsWith(".m4v")) {
                            if (dirFile.path.endsWith(File.separator)) {
                                val fileInfoFromFile = FileUtil.getFileInfoFromFile(File(dirFile.path + file.name))
                                if (fileInfoFromFile.fileSize > 1024L) {
                                    imageData.add(fileInfoFromFile)
                                }
                            } else {
                                val fileInfoFromFile = FileUtil.getFileInfoFromFile(File(dirFile.path + File.separator + file.name))
                                if (fileInfoFromFile.fileSize > 1024L) {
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
     * Top-level pass used for the "video" source. Its own files go through the same extension and
     * size checks, and subfolders are walked by DirAndroid.
     */
    fun dirOther(dirFile: File) {
        if (dirFile.exists()) {
            val allFile = dirFile.listFiles()
            if (allFile != null) {
                for (file in allFile) {
                    if (file.isDirectory) {
                        if (!file.name.endsWith("/DingTalk") || !file.name.endsWith("/Pictures/QQ") ||!file.name.endsWith("/Pictures/WeiXin")){
                            DirAndroid(file)
                        }
                    } else {
                        if (file.name.endsWith(".mp4") || file.name.endsWith(".wmv")  || file.name.endsWith(".avi") || file.name.endsWith(".mov") || file.name.endsWith(".flv") || file.name.endsWith(".mkv") || file.name.endsWith(".m4v")) {
                            if (dirFile.path.endsWith(File.separator)) {
                                val fileInfoFromFile = FileUtil.getFileInfoFromFile(File(dirFile.path + file.name))
                                if (fileInfoFromFile.fileSize > 1024L) {
                                    imageData.add(fileInfoFromFile)
                                }
                            } else {
                                val fileInfoFromFile = FileUtil.getFileInfoFromFile(File(dirFile.path + File.separator + file.name))
                                if (fileInfoFromFile.fileSize > 1024L) {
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
     * Builds the progress popup once; it stays hidden until handler step 2 shows it.
     */
    @SuppressLint("WrongConstant")
    private fun setPopWindow() {
        val inflater = LayoutInflater.from(this)
        popview = inflater.inflate(R.layout.layout_photo_dialog,null)
        mPopupWindow = PopupWindow(popview,WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT)
        mPopupWindow.isFocusable = true
        // 60 percent of the display width in integer math: a 1080 px display gives 1080*6/10 = 648
        // px.
        mPopupWindow.width = windowManager.defaultDisplay.width*6/10
        mPopupWindow.softInputMode = PopupWindow.INPUT_METHOD_NEEDED
        mPopupWindow.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        // The popup itself takes no touches, and touches outside it do not close it.
        mPopupWindow.isTouchable =false
        mPopupWindow.isOutsideTouchable =false
        mPopupWindow.animationStyle =R.style.PopAnimation

        // Every dismissal, whatever its cause, calls bgAlpha(1.0F), the value restored after step
        // 2 set it to 0.5.
        mPopupWindow.setOnDismissListener{
            bgAlpha(1.0F)
        }
        if (mPopupWindow.isShowing){
            mPopupWindow.dismiss()
        }
    }

    /**
     * Handles results for request code 0 (PERMISSION_STATUS). It only changes permissionFlag,
     * setting it true when the first five results are all granted.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_STATUS) {
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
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
     * Built with the no-argument constructor while the activity is being constructed on the main
     * thread, so its messages run on the main thread. That is what lets steps 2 to 4 update views.
     */
    var handler = @SuppressLint("HandlerLeak")
    object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Message codes: 1 starts the scan, 2 opens the popup, 4 moves the progress every 1.5
            // s, and 3 shows the final dialog.
            when (msg.what) {
                1 -> {
                    // The walk runs on its own thread so a large storage tree does not freeze the
                    // screen; setData posts its results back and then sends step 2.
                    thread(name = "scan") { setData() }
                }
                // Step 2 comes once the scan has finished, so the popup appears only then. The
                // progress steps after it are timed animation, not real progress.
                2 -> {
                    bgAlpha(0.5F)
                    mPopupWindow.showAtLocation(popview, Gravity.CENTER,0,0)
                    // Worked example with maxSize = 1200: nums = 1200/500+1 = 3, so numX = 70 and
                    // numY = 12*70 = 840. Each later step 4 adds 10 (80, 90) until numX reaches
                    // 100. The division truncates before the multiply. There are ten steps at most.
                    nums = minOf(maxSize / 500+1, 10)
                    val numX = 100-nums*10
                    val numY = maxSize/100*numX
                    nums -= 1
                    popview.findViewById<TextView>(R.id.numTV).text  = "$numX%"
                    popview.findViewById<HorizontalProgressView>(R.id.progress).setProgress(numX)
                    popview.findViewById<TextView>(R.id.content).text = "已扫描到${numY}个视频"

                    val msg = Message()
                    msg.what = 4
                    sendMessageDelayed(msg,1500)
                }
                // Reached 2 s after step 4 hits 100% with a non-zero count. The dialog reports
                // imageData.size.
                3 ->{
                    bgAlpha(1.0F)

                    mPopupWindow.dismiss()
                    MMAlertDialog.showDialog(this@VideoActivity,"提示", "已为你扫描到"+imageData.size+"个视频", null, "确定", false, null, { dialog, which ->
                        dialog.dismiss()
                    })
                }
                // Each step recomputes numX from nums and updates the label and the bar. It then
                // either finishes at 100% or lowers nums and schedules itself again.
                4 ->{
                    // step the progress bar until it reaches 100%
                    val numX = 100-nums*10
                    val numY = maxSize/100*numX
                    popview.findViewById<TextView>(R.id.numTV).text  = "$numX%"
                    popview.findViewById<HorizontalProgressView>(R.id.progress).setProgress(numX)
                    if (numX==100){
                        // Worked example with maxSize = 0: step 2 sets nums to 1, shows 90% and
                        // lowers nums to 0. This step then computes 100% and takes the else
                        // branch: it closes the popup and swaps the bottom bar for the no_more
                        // layout, with no dialog.
                        if (maxSize != 0){
                            popview.findViewById<TextView>(R.id.content).text = "已扫描到${maxSize}个视频"
                            val msg = Message()
                            msg.what = 3
                            sendMessageDelayed(msg,2000)

                        } else{
                            bgAlpha(1.0F)
                            mPopupWindow.dismiss()
                            findViewById<LinearLayout>(R.id.bottomLin).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.no_more).visibility = View.VISIBLE
                        }

                    } else{
                        // With maxSize of 4500 or more, nums starts at 10, so step 2 shows 0% and
                        // ten step-4 calls, 1.5 s apart, raise the bar to 100%.
                        nums -= 1
                        popview.findViewById<TextView>(R.id.content).text = "已扫描到${numY}个视频"

                        val msg = Message()
                        msg.what = 4
                        sendMessageDelayed(msg,1500)
                    }
                }
            }
        }
    }
    var dirAllStrArr: ArrayList<String> = arrayListOf()
    override fun onDestroy() {
        super.onDestroy()
        // Drops the queued progress steps and any pending dialog, so none of them runs against a
        // destroyed activity. A scan thread still walking is not stopped, and setData's UI block
        // checks isDestroyed for that case.
        handler.removeCallbacksAndMessages(null)
        mPopupWindow.dismiss()

    }
}
