/*
 * Lists the files found under the folder given in the "path" extra and opens a tapped file
 * according to its extension. Each name returned by BooleanUtil.getFilesAllName becomes a FileInfo
 * through FileUtil and goes into the list the adapter shows. Video extensions start
 * PlayVideoActivity with the file's path, and every other file, CAD types included, goes to
 * FileUtil.openFileByPath.
 */
package com.melmera.hfdsj.ui.activity.file

import android.content.Intent
import android.net.Uri

import androidx.documentfile.provider.DocumentFile
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.melmera.hfdsj.R
import com.melmera.hfdsj.base.BaseActivity
import com.melmera.hfdsj.bean.FileInfo
import com.melmera.hfdsj.ui.activity.PlayVideoActivity
import com.melmera.hfdsj.ui.adapter.ZipShowAdapter
import com.melmera.hfdsj.utils.BooleanUtil
import com.melmera.hfdsj.utils.FileUtil

import java.io.File

class ZipShowActivity : BaseActivity() {
    private var mAdapter: ZipShowAdapter = ZipShowAdapter()
    private lateinit var path: String
    /**
     * Built once in initView and handed to the adapter, with nothing added after that.
     */
    private var fileInfo = ArrayList<FileInfo>()

    override fun layoutId(): Int {
        return R.layout.activity_zip_show
    }

    override fun initData() {

    }

    override fun initView() {
        setTop("文件显示")
        intent?.let {
            // If the extra is absent, toString on the null String? gives the literal text "null",
            // which is then used as the path.
            path = it.getStringExtra("path").toString()

            // Each returned entry is treated as a full path when it is wrapped in a File below.
            val filesAllName = BooleanUtil.getFilesAllName(path)

            // With no names, the adapter still receives fileInfo, now empty, so the list shows no
            // rows.
            if (filesAllName.isNotEmpty()){
                for (i in filesAllName.indices){
                    val fileInfoFromFile = FileUtil.getFileInfoFromFile(File(filesAllName[i]))
                    fileInfo.add(fileInfoFromFile)
                }
            }

        }

        // A vertical list with one row per file.
        findViewById<RecyclerView>(R.id.recyList).layoutManager= LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyList).adapter = mAdapter
        mAdapter.setList(fileInfo)
        findViewById<RecyclerView>(R.id.recyList).adapter = mAdapter
        mAdapter.setOnLayoutListener(object : ZipShowAdapter.OnLayoutListener {
            override fun onItemClick(pos: Int, item: FileInfo, str: String) {

                val ext: String
                val fileName = item.fileName
                // The extension is taken after the last dot, so "a.b.mp4" gives "mp4"; a name
                // without a dot gives the whole name.
                ext = fileName.substring((fileName.lastIndexOf(".") + 1))

                // The comparisons are case-sensitive (ignoreCase is false).
                if (ext.equals("dwg", false) || ext.equals("dxf", false) || ext.equals(
                        "dwf",
                        false
                    )
                ) {
                    // CAD drawings go to the same opener as the final else branch.
                    FileUtil.openFileByPath(
                        this@ZipShowActivity,
                        item.filePath
                    )
                } else if (ext.equals("wmv", false) || ext.equals("avi", false) ||
                    ext.equals("mp4", false) || ext.equals("mov", false) ||
                    ext.equals("flv", false) || ext.equals("mkv", false) || ext.equals("m4v", false)
                ) {
                    // Video files are played in PlayVideoActivity alone.
                    val intent = Intent(
                        this@ZipShowActivity,
                        PlayVideoActivity::class.java
                    )
                    intent.putExtra("url", item.filePath)
                    startActivity(intent)
                } else {
                    // Any other extension, or a name with no dot, is opened through FileUtil.
                    FileUtil.openFileByPath(
                        this@ZipShowActivity,
                        item.filePath
                    )
                }

            }


        })

    }

    /**
     * Lists the direct children of a document tree URI through DocumentFile. If fromTreeUri or
     * listFiles returns null, the loop is skipped. For each child, the loop builds a local string
     * from its uri.
     */
    private fun forFile(uri: Uri) {
        val fromTreeUri = DocumentFile.fromTreeUri(this, uri)?.listFiles()
        if (fromTreeUri != null) {
            for (file in fromTreeUri) {
                TAG
                var tag = "forFile: +++++++++++++"
                tag += file.uri
            }

        }
    }


    /**
     * Empty override, so all setup happens in initView.
     */
    override fun start() {}
}
