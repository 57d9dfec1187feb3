/*
 * Copies files listed as JSON in the "file" intent extra into one fixed folder under external
 * storage, skipping names already present, then lists every file in that folder. Tapping a row
 * opens it and long-pressing shares it, but beyond the first three rows both need SaveUtil.member,
 * and a blocked tap opens VipActivity.
 */
package com.melmera.hfdsj.ui.activity.file

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toolbar

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.melmera.hfdsj.R
import com.melmera.hfdsj.base.BaseActivity
import com.melmera.hfdsj.bean.FileInfo
import com.melmera.hfdsj.ui.activity.VipActivity
import com.melmera.hfdsj.ui.adapter.ZipShowAdapter
import com.melmera.hfdsj.utils.BooleanUtil
import com.melmera.hfdsj.utils.FileUtil
import com.melmera.hfdsj.utils.SaveUtil
import com.google.gson.Gson

import java.io.File
import java.util.ArrayList

class DocumentCopyActivity : BaseActivity() {
    private  var state = 0

    private  var fileString: String? = null
    /**
     * Destination of the copies and also the folder that initView lists, so one path ties both
     * steps together.
     */
    private  var path: String = Environment.getExternalStorageDirectory().getPath() + "/GanXin/File"

    private var fileData: ArrayList<FileInfo> = ArrayList<FileInfo>()
    private val fileList = ArrayList<FileInfo>()
    private val mAdapter = ZipShowAdapter()
    /**
     * Request code matched in onRequestPermissionsResult; with 0, only a request sent with code 0
     * can set permissionFlag.
     */
    private var PERMISSION_STATUS = 0
    private var permissionFlag : Boolean = true

    override fun layoutId(): Int {
        return R.layout.activity_document_copy
    }

    override fun start() {}

    override fun initData() {
        if (intent != null) {
            fileString = intent.getStringExtra("file")
            // Subclassing TypeToken keeps the generic type ArrayList<FileInfo> at runtime, so Gson
            // builds FileInfo elements instead of maps.
            val type = FileInfoListType().type
            fileData = Gson().fromJson(
                fileString, type
            )
            setCopy()
            // The remaining count is updated only when memberNum is exactly 7 and remainNum is
            // above zero.
            if (SaveUtil.memberNum == 7 && SaveUtil.remainNum > 0) {
                 upRemainNum()
            }
        }
    }

    /**
     * Destination is path, a separator, an extra slash and the name, e.g. a.pdf gives
     * .../File//a.pdf, which resolves to .../File/a.pdf; a duplicate name later in the list is
     * skipped once the first copy exists, and an uncaught copyTo exception ends the loop.
     */
    private fun setCopy() {
        for (i in 0 until fileData.size) {
            val filePath = path + File.separator + "/" + fileData[i].fileName
            if (!BooleanUtil.isFileExists(filePath)) {
                val file1 = File(fileData[i].filePath)
                file1.copyTo(File(filePath))
            }
        }
    }

    override fun initView() {
        setTop("已导出")
        val toolbarLeftImageBack = findViewById<ImageButton>(R.id.toolbar_left_image_back)
        toolbarLeftImageBack?.setImageDrawable(
            ContextCompat.getDrawable(
                this,
                R.drawable.vip_back_icon
            )
        )
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar?.setBackgroundColor(ContextCompat.getColor(this, R.color.toolbar_color))
        val toolbarTitle = findViewById<TextView>(R.id.toolbar_title)
        toolbarTitle.setTextColor(ContextCompat.getColor(this, R.color.white))
        findViewById<RecyclerView>(R.id.recycler).layoutManager =
            LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler).adapter = mAdapter
        // Files become rows in the order returned, and that order sets each row's position for the
        // free limit.
        val myPaths = BooleanUtil.getFilesAllName(path)
        if (!myPaths.isEmpty()) {
            for (i in myPaths.indices) {
                val file = File(myPaths[i])
                val fileInfo = FileUtil.getFileInfoFromFile(file)
                fileList.add(fileInfo)
            }
        }
        mAdapter.setList(fileList)
        mAdapter.setOnLayoutListener(object : ZipShowAdapter.OnLayoutListener {
            override fun onItemClick(pos: Int, fileInfo: FileInfo, date: String) {
                // Only the first three items are free for non-members
                if (pos < 3 || SaveUtil.member) {
                    FileUtil.openFileByPath(this@DocumentCopyActivity, fileInfo.filePath)
                } else {
                    // E.g. pos 3, the fourth row, reaches here for a non-member; pos 0 to 2 open
                    // directly.
                    startActivity(
                        Intent(
                            this@DocumentCopyActivity,
                            VipActivity::class.java
                        )
                    )
                }
            }
        })
        mAdapter.setLongItemClickListener(object : ZipShowAdapter.LongItemClickListener {
            override fun onItemLongClick(pos: Int, fileInfo: FileInfo) {
                // Same limit as a tap, but with no else branch: a non-member long-pressing row 3
                // or later gets no share and no VipActivity.
                if (pos < 3 || SaveUtil.member)
                {
                    FileUtil.shareFile(this@DocumentCopyActivity,fileInfo.filePath)
                }
            }
        })
    }

    /**
     * Walks dirFile recursively, descending into subfolders and building a FileInfo for each file
     * with one of the listed image extensions.
     */
    fun DirAndroid(dirFile: File) {
        if (dirFile.exists()) {
            val listFiles = dirFile.listFiles()
            // listFiles gives null when the path is not a readable directory, so the walk stops
            // there.
            if (listFiles == null) {
                return
            }
            for (i in listFiles.indices) {
                val listFile = listFiles[i]
                if (listFile.isDirectory) {
                    DirAndroid(listFile)
                } else {
                    val fileName = listFile.name
                    // endsWith is case-sensitive, so photo.JPG does not match.
                    if(fileName.endsWith(".jpg") || fileName.endsWith(".jpeg")
                        || fileName.endsWith(".bmp") || fileName.endsWith(".gif")
                        || fileName.endsWith(".png") || fileName.endsWith(".icon")
                        || fileName.endsWith(".emf") || fileName.endsWith(".tif")
                        || fileName.endsWith(".wmf")){
                        if (dirFile.path.endsWith(File.separator)) {
                            FileUtil.getFileInfoFromFile(File(dirFile.path + listFile.name))
                        } else {
                            FileUtil.getFileInfoFromFile(File(dirFile.path + File.separator + listFile.name))
                        }
                    }
                }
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
            // Needs at least five results with the first five all granted; any other outcome
            // leaves permissionFlag unchanged.
            if (grantResults.size > 4 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED && grantResults[3] == PackageManager.PERMISSION_GRANTED && grantResults[4] == PackageManager.PERMISSION_GRANTED) {
                permissionFlag = true
            }
        }
    }
}
