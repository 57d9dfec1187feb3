/*
 * Scans device storage for image files, shows them in a three-column grid, opens a chosen image in
 * PhotoShowActivity and exports selected images to the media store. Once the storage permission is
 * granted, initData sends a handler message that starts a background walk of the folders picked by
 * the "file" extra. The walk fills imageData; the UI thread then binds that list to imgAdapter,
 * stores its size in maxSize and asks the same handler to play a stepped progress popup that ends
 * in a summary dialog. imageData, maxSize, nums and the popup are shared across these steps, so
 * setPopWindow runs in initData before any message can reach the handler. Grid positions 6 and up
 * open VipActivity unless SaveUtil.member is true.
 */
package com.melmera.hfdsj.ui.activity.file

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.util.Log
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

class PhotoActivity : BaseActivity() {
    /**
     * Created in setPopWindow, shown by handler message 2 and closed by message 3, by message 4 on
     * an empty result, or in onDestroy.
     */
    private lateinit var mPopupWindow: PopupWindow
    private lateinit var popview: View
    private val imageData: ArrayList<FileInfo> = ArrayList()
    private var imageTypeData: ArrayList<FileInfo> = ArrayList()
    private val FileList: ArrayList<FileInfo> = ArrayList()
    private lateinit var intents: Intent
    /**
     * Mode key from the "file" intent extra. setData matches "img", "qqimg", "wximg" or "allimg";
     * any other value, including null, walks no folder and binds nothing, so maxSize becomes 0.
     */
    private var string: String? = null
    /**
     * Number of 10 percent progress steps still to show; message 2 sets it and each step lowers it
     * until the shown value reaches 100.
     */
    private var nums = 0
    /**
     * Number of images found by the last scan, read by the progress steps to work out the count
     * they display.
     */
    private var maxSize = 0
    private var state = 0
    var wxOldPath =
        Environment.getExternalStorageDirectory().path + "/tencent/micromsg/download/"
    var wxPath = Environment.getExternalStorageDirectory().path + "/Android/data/com.tencent.mm/MicroMsg/Download"
    var qqOldPath = Environment.getExternalStorageDirectory().path + "/tencent/QQfile_recv"
    var qqPath = Environment.getExternalStorageDirectory().path + "/Android/data/com.tencent.mobileqq/Tencent/QQfile_recv"
    val sdpath= Environment.getExternalStorageDirectory().getAbsolutePath();
    override fun onStart() {
        super.onStart()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes pending progress steps so none runs against the popup or views after the screen
        // is gone.
        handler.removeCallbacksAndMessages(null)
        // Closes the popup so its window is not left attached to a destroyed activity.
        mPopupWindow.dismiss()
    }

    override fun initData() {
        // Read before the scan starts, because setData picks its folders from this value.
        if (intent != null) string = intent.getStringExtra("file")
        setPopWindow()
        XXPermissions.with(this).permission(Permission.MANAGE_EXTERNAL_STORAGE)
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                    if (all) {
                        // The directory walks only append, so the list is emptied here to keep
                        // images from an earlier scan out of the new result.
                        imageData.clear()
                        val message = Message()
                        message.what = 1
                        // Message 1 arrives 300 ms later on the main thread and starts the scan
                        // thread.
                        handler.sendMessageDelayed(message, 300)
                    }
                }

                // Both branches show the same permission toast; only a permanent denial also opens
                // the system settings page for that permission.
                override fun onDenied(permissions: List<String>, never: Boolean) {
                    if (never) {
                        toast(this@PhotoActivity, "请打开存储权限")
                        // 如果有权限被永久拒绝就总是走这个回调，尝试去打开对应的权限设置页
                        XXPermissions.startPermissionActivity(this@PhotoActivity, permissions)
                    } else {
                        toast(this@PhotoActivity, "请打开存储权限")
                    }
                }
            })
    }

    override fun initView() {
        setTop("图片选择")
        findViewById<ImageButton>(R.id.toolbar_left_image_back)?.setImageDrawable(
            ContextCompat.getDrawable(this, R.drawable.vip_back_icon)
        )
        findViewById<Toolbar>(R.id.toolbar)?.setBackgroundColor(ContextCompat.getColor(this, R.color.app_theme_bg))
        findViewById<TextView>(R.id.toolbar_title).setTextColor(ContextCompat.getColor(this, R.color.black))
        // Grid of three images per row; the adapter is created with the activity, so it exists
        // before this binding.
        findViewById<RecyclerView>(R.id.imgList).layoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.imgList).adapter = imgAdapter
        imgAdapter.isMember(SaveUtil.member)
        imgAdapter.setOnItemClickListener(object : ImgAdapter.OnItemClickListener {
            override fun onItemClick(pos: Int, item: FileInfo, data: Boolean) {
                // Positions 0 to 5 are free; later positions need SaveUtil.member, otherwise the
                // membership screen opens instead.
                if (pos < 6 || SaveUtil.member) {
                    intents = Intent(this@PhotoActivity, PhotoShowActivity::class.java)
                    // Only the first grid item gets the "type" extra set to false; every other
                    // item leaves it unset.
                    if (pos == 0) {
                        intents.putExtra("type", false)
                    }
                    // The item goes to PhotoShowActivity as a JSON string under "file".
                    intents.putExtra("file", Gson().toJson(item))
                    startActivity(intents)
                } else {
                    val intent = Intent(this@PhotoActivity, VipActivity::class.java)
                    startActivity(intent)
                }
            }
        })
        imgAdapter.setOnMoreClickListener(object : ImgAdapter.OnMoreClickListener {
            override fun onItemClick(pos: Int, item: FileInfo, data: Boolean) {
                // For free positions this listener does nothing; it only redirects locked
                // positions to VipActivity.
                if (pos >= 6 && !SaveUtil.member) {
                    val intent = Intent(this@PhotoActivity, VipActivity::class.java)
                    startActivity(intent)
                }
            }
        })

        // Long press follows the same rules as a tap, except that a locked position does nothing
        // instead of opening VipActivity.
        imgAdapter.setLongItemClickListener(object : ImgAdapter.LongItemClickListener {
            override fun onItemLongClick(pos: Int, item: FileInfo) {
                if (pos < 6 || SaveUtil.member) {
                    Log.e(TAG, "onItemLongClick: +++++++++++$pos")
                    intents = Intent(this@PhotoActivity, PhotoShowActivity::class.java)
                    if (pos == 0) {
                        intents.putExtra("type", false)
                    }
                    intents.putExtra("file", Gson().toJson(item))
                    startActivity(intents)
                }
            }
        })

        findViewById<Button>(R.id.download).click {
            // The list from getList() is what gets exported; a copy of the reference is kept in
            // imageTypeData.
            imageTypeData = imgAdapter.getList()
            if (imgAdapter.getList().size > 0) {
                // Each selected file is inserted into the media store and then announced to the
                // media scanner; an insert failure is logged, the scan broadcast is still sent
                // for that file, and the toast reports the failure.
                var failed = false
                for (i in 0 until imgAdapter.getList().size) {
                    try {
                        // The image's path and name go to the media store with no description; an
                        // exception on one file does not stop the loop.
                        MediaStore.Images.Media.insertImage(
                            contentResolver,
                            imgAdapter.getList()[i].filePath, imgAdapter.getList()[i].fileName, null
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                        failed = true
                    }
                    this@PhotoActivity.sendBroadcast(
                        Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.fromFile(File(imgAdapter.getList()[i].filePath))
                        )
                    )
                }
                // This toast is shown once per export, not once per exported file.
                toast(this@PhotoActivity, if (failed) "导出失败" else "已导出到相册")
            } else {
                toast(this@PhotoActivity, "请选择图片")
            }
        }
    }

    /**
     * Handler() with no looper argument uses the looper of the thread that builds the activity, so
     * handleMessage runs on the main thread. Message 1 starts the scan, 2 opens the progress
     * popup, 4 advances it by one step and 3 closes it with a summary.
     */
    @SuppressLint("HandlerLeak")
    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val what = msg.what
            if (what == 1) {
                // The walk runs on its own thread so a large storage tree does not freeze the
                // screen; setData posts its results back and then sends "what == 2".
                thread(name = "scan") { setData() }
            } else if (what == 2) {
                // Dims the screen behind the popup; the popup's dismiss listener restores full
                // alpha.
                bgAlpha(0.5f)
                mPopupWindow.showAtLocation(popview, Gravity.CENTER, 0, 0)
                // The progress animation runs in steps of 10 percent, one step per 500 found
                // images plus one, at most ten. With maxSize 1200, nums is 3, so the first step
                // shows 70% and the count shown is 1200 / 100 * 70 = 840.
                nums = minOf(maxSize / 500 + 1, 10)
                Log.e(TAG, "handleMessage: +++++++++" + nums)
                val num = 100 - nums * 10
                // maxSize is divided before it is multiplied, so the shown count is truncated to
                // whole hundreds: with maxSize 1250 it is 12 * 70 = 840, and any maxSize under 100
                // shows 0 until the last step.
                val num1 = maxSize / 100 * num
                // Lowered here so the first message 4 already shows the next step: for maxSize
                // 1200 it shows 80, then 90, then 100.
                nums--
                popview.findViewById<TextView>(R.id.numTV).text = "$num%"
                popview.findViewById<HorizontalProgressView>(R.id.progress).setProgress(num)
                popview.findViewById<TextView>(R.id.content).text = "已扫描到" + num1 + "张图片"
                val message = Message()
                message.what = 4
                // Each later step arrives 1500 ms apart, so the dialog stays up for about 1.5
                // seconds per 500 images, 15 seconds at most, before the final 100% step.
                sendMessageDelayed(message, 1500)
            } else if (what == 3) {
                bgAlpha(1f)
                mPopupWindow.dismiss()
                // The dialog reports imageData.size, which is the value maxSize was copied from
                // after the scan.
                MMAlertDialog.showDialog(
                    this@PhotoActivity,
                    "提示", "已为你扫描到" + imageData.size + "张图片",
                    null, "确定", false, null
                ) { dialog, _ ->
                    dialog.dismiss()
                }
            } else if (what == 4) {
                // Uses nums as lowered by the previous step; when nums has reached 0 the value is
                // 100 and the chain of steps ends.
                val num = 100 - nums * 10
                val num1 = maxSize / 100 * num
                popview.findViewById<TextView>(R.id.numTV).text = "$num%"
                popview.findViewById<HorizontalProgressView>(R.id.progress).setProgress(num)
                // At 100 percent a non-empty result shows the exact total for 2 seconds and then
                // message 3; an empty result closes the popup and swaps the bottom bar for the
                // no_more view. With maxSize 0, message 2 sets nums to 1, shows 90 and 0 images,
                // and the next step ends here.
                if (num == 100) {
                    if (maxSize != 0) {
                        popview.findViewById<TextView>(R.id.content).text = "已扫描到" + maxSize + "张图片"
                        val message = Message()
                        message.what = 3
                        sendMessageDelayed(message, 2000)
                    } else {
                        bgAlpha(1f)
                        mPopupWindow.dismiss()
                        findViewById<LinearLayout>(R.id.bottomLin).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.no_more).visibility = View.VISIBLE
                    }

                } else {
                    // Lowered before the next message is sent, so each 1500 ms step moves forward
                    // by 10 percent.
                    nums--
                    popview.findViewById<TextView>(R.id.content).text = "已扫描到" + num1 + "张图片"
                    val message = Message()
                    message.what = 4
                    sendMessageDelayed(message, 1500)
                }

            }
        }
    }

    /**
     * Each directory walk appends to imageData without clearing it, so the caller clears the list
     * before the scan. It runs on the scan thread; the results are bound on the main thread.
     */
    fun setData() {
        // Each mode walks a fixed list of folders under external storage. Folders that do not
        // exist are skipped by the walk itself, so missing folders add nothing.
        when (string) {
            "img" -> {
                // The loading view is posted to the UI thread because this method runs on the scan
                // thread.
                runOnUiThread { showLoadings() }
                 val p1=Environment.getExternalStorageDirectory().path + "/DCIM/Camera"
                 val p2=Environment.getExternalStorageDirectory().path + "/Pictures"
                 val p3=Environment.getExternalStorageDirectory().path + "/Photo"
                 val p4=Environment.getExternalStorageDirectory().path + "/image"
                 val p5=Environment.getExternalStorageDirectory().path + "/Android/data/com.afa.recovery"
                 // Every folder is walked in full, and all results are added to the same imageData
                 // list one after another.
                 DirAndroid(File(p1))
                 DirAndroid(File(p2))
                 DirAndroid(File(p3))
                 DirAndroid(File(p4))
                 DirAndroid(File(p5))
            }
            "qqimg" -> {
                val p1=Environment.getExternalStorageDirectory().path + "/Android/data/com.tencent.mobileqq/Tencent"
                val p2=Environment.getExternalStorageDirectory().path + "/Pictures/QQ"
                val p3=Environment.getExternalStorageDirectory().path + "/tencent/MobileQQ"
                val p4=Environment.getExternalStorageDirectory().path + "/tencent/QQ_Images"
                 DirAndroid(File(p1))
                 DirAndroid(File(p2))
                 DirAndroid(File(p3))
                 DirAndroid(File(p4))
            }
            "wximg" -> {
                val p1=Environment.getExternalStorageDirectory().path + "/Android/data/com.tencent.mm/MicroMsg"
                val p2=Environment.getExternalStorageDirectory().path + "/Pictures/WeiXin"
                val p3=Environment.getExternalStorageDirectory().path + "/tencent/MicroMsg"
                 DirAndroid(File(p1))
                 DirAndroid(File(p2))
                 DirAndroid(File(p3))
            }
            "allimg" -> {
                // The whole external storage root is handed to dirOther, which matches loose files
                // at the top and walks subfolders with DirAndroid.
                val p1=Environment.getExternalStorageDirectory().absolutePath
                 dirOther(File(p1))
            }
        }

        runOnUiThread {
            // A screen closed during the walk takes no results.
            if (isDestroyed) return@runOnUiThread
            // All four modes bind the same list in the same way; an unknown mode binds nothing but
            // still records maxSize and starts the progress popup.
            when (string) {
                "img" -> {
                    imgAdapter.setList(imageData)
                    imgAdapter.setBoolean(true)
                    hideLoadings()
                }
                "qqimg" -> {
                    imgAdapter.setList(imageData)
                    imgAdapter.setBoolean(true)
                    hideLoadings()
                }
                "wximg" -> {
                    imgAdapter.setList(imageData)
                    imgAdapter.setBoolean(true)
                    hideLoadings()
                }
                "allimg" -> {
                    imgAdapter.setList(imageData)
                    imgAdapter.setBoolean(true)
                    hideLoadings()
                }
            }
            // maxSize is read on the UI thread after the walk has finished, so it counts every
            // image added by this scan.
            maxSize = imageData.size
            // Message 2 arrives after this block returns, so the grid is bound before the progress
            // popup opens.
            handler.sendEmptyMessage(2)
        }
    }

    @SuppressLint("WrongConstant")
    private fun setPopWindow() {
        val inflater = LayoutInflater.from(this)
        // 引入窗口配置文件
        popview = inflater.inflate(R.layout.layout_photo_dialog, null)
        // 创建PopupWindow对象，指定宽度和高度
        mPopupWindow = PopupWindow(popview, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
        mPopupWindow.isFocusable = true
        // Sets the popup width to 60 percent of the display width, for example 648 px on a 1080 px
        // screen; the height follows the layout content.
        mPopupWindow.width = this.windowManager.defaultDisplay.width * 6 / 10
        mPopupWindow.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED
        // This assignment replaces the value set on the line above, so SOFT_INPUT_ADJUST_RESIZE is
        // the mode that stays.
        mPopupWindow.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        // The popup takes no touches, so the user cannot close it; only handler messages 3 and 4
        // or onDestroy dismiss it.
        mPopupWindow.isTouchable = false // 设置PopupWindow不可触摸
        mPopupWindow.isOutsideTouchable = false // 设置非PopupWindow区域不可触摸
        // 设置动画
        mPopupWindow.animationStyle = R.style.PopAnimation
        // Any dismissal restores full alpha, including ones that do not call bgAlpha(1f)
        // themselves.
        mPopupWindow.setOnDismissListener { bgAlpha(1f) }
        if (mPopupWindow.isShowing) {
            mPopupWindow.dismiss()
        }
    }

    /**
     * Reads image rows from the external media store, newest modified first, turns each row's DATA
     * path into a FileInfo and adds it to imageData.
     */
    fun getImages() {
        //查询的字段
        val projection =
            arrayOf(
                MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.DATE_MODIFIED, MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME
            )
        val resolver = contentResolver
        val cursor =
            getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null,
                null, MediaStore.Images.Media.DATE_MODIFIED + "  desc"
            )
        val cursor1 =
            resolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null,
                null, MediaStore.Images.Media.DATE_MODIFIED + "  desc"
            )
        // The cursor from query is forced non-null; each row's path is resolved through
        // FileUtil.getFileInfoFromFile.
        while (cursor!!.moveToNext()) {
            val path =
                cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))
            val fileInfo = FileUtil.getFileInfoFromFile(File(path))
            // Only files larger than 1024 bytes are kept; a file of exactly 1024 bytes is dropped.
            if (fileInfo.fileSize > 1024) imageData.add(fileInfo)
        }
        cursor.close()
        while (cursor1!!.moveToNext()) {
            val path =
                cursor1.getString(cursor1.getColumnIndex(MediaStore.Images.Media.DATA))
            val fileInfo = FileUtil.getFileInfoFromFile(File(path))
            if (fileInfo.fileSize > 1024) imageData.add(fileInfo)
        }
        cursor1.close()
    }

    var dirAllStrArr = ArrayList<String>()

    /**
     * Walks the tree under dirFile depth first and adds every matching image file over 1024 bytes
     * to imageData. It does not descend into directories whose name ends with "Android".
     */
    fun DirAll(dirFile: File) {
        if (!dirFile.exists()) {
            return
        }
        // listFiles returns null for an unreadable directory or when access is denied, and that
        // branch is then skipped silently.
        val files = dirFile.listFiles() ?: return
        for (file in files) {
            if (file.isDirectory) {
                if (!file.name.endsWith("Android")) DirAll(file)
            } else {
                // Matching is by case-sensitive name suffix, so a file named "A.JPG" is not picked
                // up.
                if (file.name.endsWith(".jpg")
                    || file.name.endsWith(".jpeg")
                    || file.name.endsWith(".bmp")
                    || file.name.endsWith(".gif")
                    || file.name.endsWith(".png")
                    || file.name.endsWith(".icon")
                    || file.name.endsWith(
                        ".emf"
                    )
                    || file.name.endsWith(
                        ".tif"
                    )
                    || file.name.endsWith(".wmf")
                ) {
                    // Joins the directory path and the file name with exactly one separator; a
                    // path that already ends in "/" gets none added.
                    if (dirFile.path.endsWith(File.separator)) {

                        val fileInfo = FileUtil.getFileInfoFromFile(File(dirFile.path + file.name))
                        if (fileInfo.fileSize > 1024) imageData.add(fileInfo)
                    } else {
                        val fileInfo = FileUtil.getFileInfoFromFile(File(dirFile.path + File.separator + file.name))
                        if (fileInfo.fileSize > 1024) imageData.add(fileInfo)
                    }
                }
            }
        }
    }


    /**
     * Walks the tree under dirFile depth first with no folder excluded and adds every matching
     * image file over 1024 bytes to imageData. Recursion depth equals folder depth.
     */
    fun DirAndroid(dirFile: File) {
        if (!dirFile.exists()) {
            return
        }
        val files = dirFile.listFiles() ?: return

        for (file in files){
            if (file.isDirectory) {
                DirAndroid(file)
            } else {
                if (file.name.endsWith(".jpg")
                    || file.name.endsWith(".jpeg")
                    || file.name.endsWith(".bmp")
                    || file.name.endsWith(".gif")
                    || file.name.endsWith(".png")
                    || file.name.endsWith(".icon")
                    || file.name.endsWith(
                        ".emf"
                    )
                    || file.name.endsWith(
                        ".tif"
                    )
                    || file.name.endsWith(".wmf")
                ) {
                    // Same join as in DirAll: the separator is added only when the directory path
                    // lacks a trailing one.
                    if (dirFile.path.endsWith(File.separator)) {

                        val fileInfo = FileUtil.getFileInfoFromFile(File(dirFile.path + file.name))
                        if (fileInfo.fileSize > 1024) imageData.add(fileInfo)
                    } else {
                        val fileInfo = FileUtil.getFileInfoFromFile(File(dirFile.path + File.separator + file.name))
                        if (fileInfo.fileSize > 1024) imageData.add(fileInfo)
                    }
                }
            }
        }
    }

    /**
     * Handles one level: image files directly inside dirFile are matched here, and subdirectories
     * are passed to DirAndroid for a full walk.
     */
    fun dirOther(dirFile: File) {
        if (!dirFile.exists()) {
            return
        }
        val files = dirFile.listFiles() ?: return
        for (file in files) {
            if (file.isDirectory) {
                if (!file.name.endsWith("/DCIM/Camera") || !file.name.endsWith("/Pictures") ||
                    !file.name.endsWith("Photo")||
                    !file.name.endsWith("/image")) DirAndroid(file)
            } else {
                if (file.name.endsWith(".jpg") || file.name.endsWith(".jpeg") || file.name.endsWith(".bmp") || file.name.endsWith(".gif") || file.name.endsWith(
                        ".png"
                    ) || file.name.endsWith(".icon") || file.name.endsWith(".emf") || file.name.endsWith(
                        ".tif"
                    ) || file.name.endsWith(".wmf")
                ) { // 获取具体文件扩展名
                    // Builds the file path the same way as the other walks, so results from the
                    // root and from subfolders share one path format.
                    if (dirFile.path.endsWith(File.separator)) {

                        val fileInfo = FileUtil.getFileInfoFromFile(File(dirFile.path + file.name))
                        if (fileInfo.fileSize > 1024) imageData.add(fileInfo)
                    } else {
                        val fileInfo = FileUtil.getFileInfoFromFile(File(dirFile.path + File.separator + file.name))
                        if (fileInfo.fileSize > 1024) imageData.add(fileInfo)
                    }
                }
            }
        }
    }

    /**
     * Request code compared in onRequestPermissionsResult; the storage request in initData goes
     * through XXPermissions instead.
     */
    private var PERMISSION_STATUS = 0
    private var permissionFlag = true
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // permissionFlag starts true and this block only ever sets it to true again, when the
        // first five results are all granted.
        if (requestCode == PERMISSION_STATUS) {
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED
                && grantResults[2] == PackageManager.PERMISSION_GRANTED
                && grantResults[3] == PackageManager.PERMISSION_GRANTED
                && grantResults[4] == PackageManager.PERMISSION_GRANTED){
                permissionFlag = true
            }
        }
    }

    override fun start() {
    }

    override fun layoutId() = R.layout.activity_photo

    /**
     * Created with the activity, so initView can bind it and register its listeners before any
     * scan result arrives.
     */
    private var imgAdapter = ImgAdapter()
    private val num = -1
    private val qqNum = -1
    private val wxNum = -1
    private val imgNum = -1
}
