/*
 * Shows the documents kept in a fixed folder under external storage as three lists (Word, PPT and
 * PDF) and lets the user open or share them. initData decodes a JSON list of FileInfo from the
 * "file" extra and copies each file into that folder. It then scans the folder and sorts the files
 * into the three lists by extension. The tab controls swap which list the single adapter shows.
 * getDocumentData can append MediaStore query results to the same three lists. Item clicks and
 * long presses are limited by position for non-members.
 */
package com.melmera.hfdsj.ui.activity.file

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
import android.provider.MediaStore
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.melmera.hfdsj.R
import com.melmera.hfdsj.base.BaseActivity
import com.melmera.hfdsj.bean.FileInfo
import com.melmera.hfdsj.ui.activity.VipActivity
import com.melmera.hfdsj.ui.adapter.ZipShowAdapter
import com.melmera.hfdsj.utils.BooleanUtil
import com.melmera.hfdsj.utils.FileUtil
import com.melmera.hfdsj.utils.SaveUtil
import com.melmera.hfdsj.utils.click
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.android.synthetic.main.activity_document.*

import java.io.File

class DocumentFileActivity : BaseActivity() {
    /**
     * The three lists are filled by the folder scan in initData and by getDocumentData; nothing
     * here clears them, so every fill appends to what is already there.
     */
    private val wordData = ArrayList<FileInfo>()
    private val pptData = ArrayList<FileInfo>()
    private val pdfData = ArrayList<FileInfo>()
    /**
     * Raw JSON from the "file" extra, kept after it is decoded into fileData.
     */
    private var string: String? = null
    private var fileData = ArrayList<FileInfo>()
    /**
     * Both the destination of setCopy and the folder that initData scans afterwards.
     */
    private var path: String =
        Environment.getExternalStorageDirectory().path + "/OfficeBox/File"
    private var mAdapter = ZipShowAdapter()
    /**
     * Request code that onRequestPermissionsResult compares against; with 0, only results for
     * request code 0 are handled.
     */
    private var PERMISSION_STATUS = 0
    private var permissionFlag = true
    /**
     * Index of the selected tab: 0 for the Word list, 1 for PPT, 2 for PDF.
     */
    private var state = 0

    override fun layoutId(): Int {
        return R.layout.activity_document
    }

    override fun initData() {
        if (intent != null) {
            string = intent.getStringExtra("file")
            val listType = object : TypeToken<ArrayList<FileInfo>>() {}.type
            fileData = Gson().fromJson<ArrayList<FileInfo>>(string, listType)
            // Copying runs before the scan below, so files passed in the extra already appear in
            // the lists on first display.
            setCopy()
            if (SaveUtil.getMemberNum() == 7 && SaveUtil.getRemainNum() > 0) {
                upRemainNum()
            }
        }
        var filePaths = BooleanUtil.getFilesAllName(path)
        if (filePaths.isNotEmpty()) {
            for (i in filePaths.indices) {
                val fileInfoFromFile =
                    FileUtil.getFileInfoFromFile(File(filePaths[i]))
                // Checks are suffix-based and ignore case, as the scan's LIKE does; a name matches at
                // most one of the three groups.
                if (fileInfoFromFile.fileName.endsWith(".doc", true) || fileInfoFromFile.fileName.endsWith(
                        ".docx", true
                    )
                ) {
                    wordData.add(fileInfoFromFile)
                }
                if (fileInfoFromFile.fileName.endsWith(".ppt", true) || fileInfoFromFile.fileName.endsWith(
                        ".pptx", true
                    )
                ) {
                    pptData.add(fileInfoFromFile)
                }
                if (fileInfoFromFile.fileName.endsWith(".pdf", true)) {
                    pdfData.add(fileInfoFromFile)
                }
            }
        }
        // Word is the initial list, which matches state starting at 0.
        mAdapter.setList(wordData)
    }

    /**
     * Copies each incoming file into path under its own file name. Targets that resolve outside
     * the folder or that already exist are skipped.
     */
    private fun setCopy() {
        val baseDir = File(path).canonicalFile
        for (i in fileData.indices) {
            // The extra "/" after the separator gives a doubled slash, such as
            // ".../OfficeBox/File//a.docx". Canonicalization in isInsideDir collapses it.
            val newFilePath =
                path + File.separator + "/" + fileData[i].fileName
            // A name such as "../x.pdf" resolves to ".../OfficeBox/x.pdf", which is outside
            // baseDir, so that entry is not copied.
            if (!isInsideDir(baseDir, File(newFilePath))) {
                continue
            }
            // copyTo is called without overwrite, so it would throw on an existing target; this
            // check avoids that. It still throws if the source file is missing.
            if (!BooleanUtil.isFileExists(newFilePath)) {
                val old = File(fileData[i].filePath)
                val new = File(newFilePath)
                old.copyTo(new)
            }
        }
    }

    /**
     * Expects baseDir to be canonical already. Appending the separator means a sibling like
     * ".../FileX" is rejected, and so is baseDir itself.
     */
    private fun isInsideDir(baseDir: File, file: File): Boolean {
        val target = file.canonicalFile
        return target.path.startsWith(baseDir.path + File.separator)
    }

    override fun initView() {
        setTop("文件导出")
        download.setVisibility(View.GONE)

        toolbar_left_image_back?.setImageDrawable(
            ContextCompat.getDrawable(
                this@DocumentFileActivity,
                R.drawable.vip_back_icon
            )
        )
        toolbar?.setBackgroundColor(
            ContextCompat.getColor(
                this@DocumentFileActivity,
                R.color.app_theme_bg
            )
        )
        toolbar_title.setTextColor(
            ContextCompat.getColor(
                this@DocumentFileActivity,
                R.color.black
            )
        )

        recycler.layoutManager = LinearLayoutManager(this@DocumentFileActivity)
        recycler.adapter = mAdapter

        // The view is hidden, but its click handler is still bound.
        allTV.visibility = View.GONE
        allTV.click {
            var i = Intent(this@DocumentFileActivity, DocumentCopyActivity::class.java)
            startActivity(i)
        }

        // The tab all shows the Word list. Each tab colours its own label white, gives it the
        // rounded background, and resets the other two labels.
        all.click {
            mAdapter.setList(wordData)
            state = 0
            allText.setTextColor(
                ContextCompat.getColor(
                    this@DocumentFileActivity,
                    R.color.white
                )
            )
            wxText.setTextColor(
                ContextCompat.getColor(
                    this@DocumentFileActivity,
                    R.color.textColorPrimary
                )
            )
            qqText.setTextColor(
                ContextCompat.getColor(
                    this@DocumentFileActivity,
                    R.color.textColorPrimary
                )
            )
            allText.background = ContextCompat.getDrawable(this@DocumentFileActivity,R.drawable.shape_ffffffff_radius5)
            wxText.background = null
            qqText.background = null
        }
        // The tab wx shows the PPT list and sets state to 1.
        wx.click {
            mAdapter.setList(pptData)
            state = 1
            allText.setTextColor(
                ContextCompat.getColor(
                    this@DocumentFileActivity,
                    R.color.textColorPrimary
                )
            )
            wxText.setTextColor(
                ContextCompat.getColor(
                    this@DocumentFileActivity,
                    R.color.white
                )
            )
            qqText.setTextColor(
                ContextCompat.getColor(
                    this@DocumentFileActivity,
                    R.color.textColorPrimary
                )
            )
            allText.background = null
            wxText.background = ContextCompat.getDrawable(this@DocumentFileActivity,R.drawable.shape_ffffffff_radius5)
            qqText.background = null
        }
        // The tab qq shows the PDF list and sets state to 2.
        qq.click {
            mAdapter.setList(pdfData)
            state = 2
            allText.setTextColor(
                ContextCompat.getColor(
                    this@DocumentFileActivity,
                    R.color.textColorPrimary
                )
            )
            wxText.setTextColor(
                ContextCompat.getColor(
                    this@DocumentFileActivity,
                    R.color.textColorPrimary
                )
            )
            qqText.setTextColor(
                ContextCompat.getColor(
                    this@DocumentFileActivity,
                    R.color.white
                )
            )
            allText.background = null
            wxText.background = null
            qqText.background = ContextCompat.getDrawable(this@DocumentFileActivity,R.drawable.shape_ffffffff_radius5)
        }

        mAdapter.setOnLayoutListener(object : ZipShowAdapter.OnLayoutListener {
            override fun onItemClick(position: Int, item: FileInfo, str: String) {
                // Positions 0, 1 and 2 open for anyone. From position 3 on, a non-member is sent
                // to VipActivity instead; for example, tapping the fourth item opens VipActivity.
                if (position >= 3 && !SaveUtil.getMember()) {
                    var i = Intent(this@DocumentFileActivity, VipActivity::class.java)
                    startActivity(i)
                } else {
                    FileUtil.openFileByPath(this@DocumentFileActivity, item.filePath)
                }
            }
        })

        mAdapter.setLongItemClickListener(object : ZipShowAdapter.LongItemClickListener {
            override fun onItemLongClick(position: Int, item: FileInfo) {
                // Uses the same limit as a click, but a non-member who long-presses position 3 or
                // later gets no response at all.
                if (position < 3 || SaveUtil.getMember()) {
                    FileUtil.shareFile(this@DocumentFileActivity, item.filePath)
                }
            }
        })
    }

    override fun start() {
    }

    //按类型扫描媒体库中的文档：1 为 Word，3 为 PPT，4 为 PDF
    fun getDocumentData(selectType: Int) {
        // Any selectType other than 1, 3 or 4 leaves selection empty, and the loop below adds each
        // row to no list.
        var selection = ""
        val projection = arrayOf(
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.DATE_MODIFIED,
            MediaStore.Files.FileColumns.DATA
        )
        when (selectType) {
            // The LIKE patterns match only the end of the stored path.
            1 -> selection =
                "(" + MediaStore.Files.FileColumns.DATA + " LIKE '%.doc'" + " or " + MediaStore.Files.FileColumns.DATA + " LIKE '%.docx')"
            3 -> selection =
                "(" + MediaStore.Files.FileColumns.DATA + " LIKE '%.ppt'" + " or " + MediaStore.Files.FileColumns.DATA + " LIKE '%.pptx')"
            4 -> selection = "(" + MediaStore.Files.FileColumns.DATA + " LIKE '%.pdf')"
        }

        // The !! throws a NullPointerException if the resolver returns no cursor.
        val c = contentResolver.query(
            MediaStore.Files.getContentUri("external"),
            projection,
            selection,
            null,
            null
        )!!

        // Only the file path column is read. The other projected columns are requested but not
        // used.
        val columnIndex = c.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)

        while (c.moveToNext()) {
            val path = c.getString(columnIndex)
            // Each row's path is turned into a FileInfo through the same helper the folder scan
            // uses, so both sources produce entries of the same form.
            val fileInfoFromFile = FileUtil.getFileInfoFromFile(File(path))
            when (selectType) {
                1 -> wordData.add(fileInfoFromFile)
                3 -> pptData.add(fileInfoFromFile)
                4 -> pdfData.add(fileInfoFromFile)
            }
        }

        c.close()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_STATUS) {
            // The first five results must all be granted for permissionFlag to become true. Any
            // denial leaves the flag as it was.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED &&
                grantResults[2] == PackageManager.PERMISSION_GRANTED && grantResults[3] == PackageManager.PERMISSION_GRANTED && grantResults[4] == PackageManager.PERMISSION_GRANTED
            ) {
                permissionFlag = true
            }
        }
    }
}
