/*
 * Lets the user pick Word, PowerPoint or PDF files found on the device and pass them on. initData
 * reads the "file" extra and asks for MANAGE_EXTERNAL_STORAGE. Once it is granted, getDocumentData
 * queries MediaStore for matching paths, fills one of three lists and shows it in the HomeAdapter.
 * The three tab views swap which list the adapter shows. The download button sends the shown list
 * as Gson JSON to DocumentFileActivity. Taps and long taps on positions from 3 upward are gated on
 * SaveUtil.getMember(), with a tap opening VipActivity for non-members.
 */
package com.melmera.hfdsj.ui.activity.file

import android.content.Intent
import android.content.pm.PackageManager
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toolbar

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.melmera.hfdsj.R
import com.melmera.hfdsj.base.BaseActivity
import com.melmera.hfdsj.bean.FileInfo
import com.melmera.hfdsj.ui.activity.VipActivity
import com.melmera.hfdsj.ui.adapter.HomeAdapter
import com.melmera.hfdsj.utils.FileUtil
import com.melmera.hfdsj.utils.SaveUtil
import com.melmera.hfdsj.utils.click
import com.melmera.hfdsj.utils.toast
import com.google.gson.Gson
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions

import java.io.File

class DocumentActivity : BaseActivity() {
    /**
     * Request code that onRequestPermissionsResult compares against; other request codes are
     * ignored there.
     */
    private var PERMISSION_STATUS = 0

    /**
     * Tab index written by the tab clicks: 0 for the word list, 1 for ppt, 2 for pdf.
     */
    private var state = 0

    /**
     * Expected values are "word", "ppt" or "pdf"; any other value, or no extra at all, makes the
     * grant callback load nothing and leaves the adapter empty.
     */
    private var fileType: String? = null

    /**
     * These three lists are only ever appended to by getDocumentData, which picks the target list
     * from selectType 1, 3 or 4.
     */
    private val wordData: ArrayList<FileInfo> = ArrayList()

    private val pptData: ArrayList<FileInfo> = ArrayList()

    private val pdfData: ArrayList<FileInfo> = ArrayList()

    private var mAdapter = HomeAdapter()

    private var permissionFlag = true

    override fun initData() {
        if (intent != null) {
            fileType = intent.getStringExtra("file")
        }
        showLoading()
        // Loading and display happen only inside the grant callback, so the list stays empty until
        // storage access is granted.
        XXPermissions.with(this@DocumentActivity)
            // 申请单个权限
            .permission(Permission.MANAGE_EXTERNAL_STORAGE)
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: List<String?>, all: Boolean) {
                    if (all) {
                        // The first when fills the matching list and the second hands that same
                        // list to the adapter; the order matters because the list must be filled
                        // before it is shown.
                        when (fileType) {
                            "word" -> getDocumentData(1)
                            "ppt" -> getDocumentData(3)
                            "pdf" -> getDocumentData(4)
                        }
                        when (fileType) {
                            "word" -> {
                                mAdapter.setList(wordData)
                            }
                            "ppt" -> {
                                mAdapter.setList(pptData)
                            }
                            "pdf" -> {
                                mAdapter.setList(pdfData)
                            }
                        }
                    }
                }

                // never is true when the permission was denied permanently; in that case the user
                // is also sent to the app's permission settings page, otherwise only the toast
                // appears.
                override fun onDenied(permissions: List<String?>, never: Boolean) {
                    if (never) {
                        toast(this@DocumentActivity, "请打开存储权限")
                        // 如果是被永久拒绝就跳转到应用权限系统设置页面
                        XXPermissions.startPermissionActivity(this@DocumentActivity, permissions)
                    } else {
                        toast(this@DocumentActivity, "请打开存储权限")
                    }
                }
            })

        hideLoading()
    }

    override fun initView() {
        setTop("文件选择")
        findViewById<LinearLayout>(R.id.topLin).visibility=View.GONE
        findViewById<ImageButton>(R.id.toolbar_left_image_back)?.setImageDrawable(
            ContextCompat.getDrawable(
                this@DocumentActivity,
                R.drawable.vip_back_icon
            )
        )
        findViewById<Toolbar>(R.id.toolbar)?.setBackgroundColor(
            ContextCompat.getColor(
                this@DocumentActivity,
                R.color.app_theme_bg
            )
        )
        findViewById<TextView>(R.id.toolbar_title).setTextColor(ContextCompat.getColor(this, R.color.black))
        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler).adapter = mAdapter
        findViewById<TextView>(R.id.allTV).visibility=View.GONE
        findViewById<TextView>(R.id.allTV).click {
            val intent = Intent(this, DocumentCopyActivity::class.java)
            startActivity(intent)
        }
        // Each tab shows one list whatever fileType was; tabs whose type was never loaded show an
        // empty list.
        findViewById<RelativeLayout>(R.id.all).click {
            mAdapter.setList(wordData)
            state = 0
        }
        findViewById<RelativeLayout>(R.id.wx).click {
            mAdapter.setList(pptData)
            state = 1
        }
        findViewById<RelativeLayout>(R.id.qq).click {
            mAdapter.setList(pdfData)
            state = 2
        }
        findViewById<Button>(R.id.download).click {

            // The whole list shown by the adapter is serialized, not only chosen items; an empty
            // list shows the "请选择文件" toast instead.
            if (mAdapter.getList().size > 0) {
                val intent = Intent(this, DocumentFileActivity::class.java)
                intent.putExtra("file", Gson().toJson(mAdapter.getList()))
                startActivity(intent)
            } else {
                toast(this, "请选择文件")
            }
        }
        mAdapter.setOnItemClickListener(object : HomeAdapter.OnItemClickListener {
            override fun onItemClick(pos: Int, item: FileInfo, data: Boolean) {
                // Positions 0 to 2 are free; from index 3 on, a non-member is sent to VipActivity.
                // For example, a non-member tapping the fourth row (pos 3) opens the VIP screen.
                if (pos >= 3 && !SaveUtil.getMember()) {
                    val intent = Intent(this@DocumentActivity, VipActivity::class.java)
                    startActivity(intent)
                }

            }
        })


        mAdapter.setLongItemClickListener(object : HomeAdapter.LongItemClickListener {

            override fun onItemLongClick(position: Int, bean: FileInfo) {
                // Long press opens the file by its path through FileUtil, but for non-members only
                // in the first three rows; further rows return without any message.
                if (position >= 3 && !SaveUtil.getMember())
                    return
                FileUtil.openFileByPath(
                    this@DocumentActivity,
                    bean.filePath
                )
            }

        })

    }

    // Recursively scans dirFile for image files
    private fun DirAndroid(dirFile: File) {
        // A missing directory ends the walk at once, and listFiles returning null (not a
        // directory, or unreadable) means nothing is scanned there.
        if (!dirFile.exists()) {
            return
        }

        val dirFiles = dirFile.listFiles()

        if (dirFiles != null) {
            for (file in dirFiles) {
                // Subdirectories are walked depth first before later entries in the same
                // directory.
                if (file.isDirectory) {
                    DirAndroid(file)
                } else {
                    val name = file.name

                    if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".bmp") || name.endsWith(
                            ".gif"
                        ) || name.endsWith(".png") || name.endsWith(".icon") || name.endsWith(
                            ".emf"
                        ) || name.endsWith(".tif") || name.endsWith(".wmf")
                    ) {

                        // The check avoids doubling the separator: "/sdcard/" plus "a.png" and
                        // "/sdcard" plus "/" plus "a.png" both give "/sdcard/a.png".
                        if (dirFile.path.endsWith(File.separator)) {
                            val fileInfoFromFile: FileInfo = FileUtil.getFileInfoFromFile(
                                File(dirFile.path + file.name)
                            )
                        } else {

                            val fileInfoFromFile: FileInfo = FileUtil.getFileInfoFromFile(
                                File(dirFile.path + File.separator + file.name)
                            )
                        }

                    }
                }
            }
        }
    }

    /**
     * 获取手机里的文档资料,根据selectType的值进行筛选
     * 1代表word,3代表PPT,4代表PDF
     */
    fun getDocumentData(selectType: Int) {
        // Only the DATA column (the file path) is read below; the other projected columns are
        // requested but never read.
        val projection = arrayOf(
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.DATE_MODIFIED,  // 最后修改日期
            MediaStore.Files.FileColumns.DATA
        )
        var selection = ""
        // The filter is a SQL LIKE on the file path; for selectType 3 it becomes "(_data LIKE
        // '%.ppt' or _data LIKE '%.pptx')", matching paths that end in either extension. Other
        // selectType values leave the selection empty and add no rows to any list.
        when (selectType) {
            1 ->                 //文本文档
                selection =
                    "(" + MediaStore.Files.FileColumns.DATA + " LIKE '%.doc" + "' or " + MediaStore.Files.FileColumns.DATA + " LIKE '%.docx')"
            3 -> selection =
                "(" + MediaStore.Files.FileColumns.DATA + " LIKE '%.ppt" + "' or " + MediaStore.Files.FileColumns.DATA + " LIKE '%.pptx')"
            4 -> selection =
                "(" + MediaStore.Files.FileColumns.DATA + " LIKE '%.pdf" + "')"
        }
        val resolver = getContentResolver()
        // Queries the "external" files volume with no selection arguments and no sort order, so
        // rows come back in the provider's default order.
        val cursor = resolver.query(
            MediaStore.Files.getContentUri("external"),
            projection,
            selection,
            null,
            null
        )
        // The !! throws if the resolver returned no cursor, and getColumnIndexOrThrow throws if
        // the DATA column is absent.
        val columnIndex =
            cursor!!.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)
        // Each matching path is turned into a FileInfo and appended; the lists are not cleared
        // here, so each call adds to what is already stored.
        while (cursor.moveToNext()) {
            val path = cursor.getString(columnIndex)
            val fileInfoFromFile = FileUtil.getFileInfoFromFile(File(path))
            when (selectType) {
                1 -> wordData.add(fileInfoFromFile)
                3 -> pptData.add(fileInfoFromFile)
                4 -> pdfData.add(fileInfoFromFile)
            }
        }
        // The cursor is closed only after the loop has ended normally; an exception inside the
        // loop skips this close.
        cursor.close()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // permissionFlag is set to true only when the request code matches and the first five
        // results are all grants; any other result leaves it unchanged.
        if (requestCode == PERMISSION_STATUS) {
            if (grantResults.size > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED && grantResults[3] == PackageManager.PERMISSION_GRANTED && grantResults[4] == PackageManager.PERMISSION_GRANTED
            ) {
                permissionFlag = true
            }
        }
    }

    override fun start() {

    }

    override fun layoutId(): Int {
        return R.layout.activity_document
    }
}
