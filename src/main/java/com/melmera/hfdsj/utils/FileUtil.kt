package com.melmera.hfdsj.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import com.melmera.hfdsj.R
import com.melmera.hfdsj.bean.FileInfo
import java.io.File
import java.net.URLConnection
import java.text.DecimalFormat
import java.util.Locale

/**
 * File helpers for the scan, export, open and share screens.
 */
object FileUtil {
    // Must match the FileProvider declared in the manifest.
    const val AUTHORITY = "com.melmera.hfdsj.fileprovider"

    /**
     * Name, path, size and last-modified time of a file; a missing file gives size 0.
     */
    fun getFileInfoFromFile(file: File): FileInfo {
        // A missing file also has lastModified 0, which shows as the epoch start in local time.
        val info = FileInfo()
        info.fileName = file.name
        info.filePath = file.absolutePath
        info.fileSize = file.length()
        info.time = DateUtil.TimeYMDHM(file.lastModified().toString())
        info.isSelected = false
        return info
    }

    //文件大小，如 512B、1.20KB、3.45MB、1.02GB
    fun FormetFileSize(size: Long): String {
        // DecimalFormat follows the default locale, so the separator may be a comma. 1023 gives
        // 1023B, 1024 gives 1.00KB and 2048 gives 2.00KB.
        val df = DecimalFormat("0.00")
        return when {
            size < 1024 -> "${size}B"
            size < 1024 * 1024 -> df.format(size / 1024.0) + "KB"
            size < 1024 * 1024 * 1024 -> df.format(size / (1024.0 * 1024)) + "MB"
            else -> df.format(size / (1024.0 * 1024 * 1024)) + "GB"
        }
    }

    /**
     * The list icon for a file, picked by its extension.
     */
    fun getFileTypeImageId(context: Context, path: String): Int {
        // With no dot the extension is "", which gives the generic icon. Lower-casing makes
        // "b.DOCX" match "docx".
        return when (path.substringAfterLast('.', "").lowercase(Locale.ROOT)) {
            "doc", "docx", "wps" -> R.drawable.file_type_word
            "ppt", "pptx" -> R.drawable.file_type_ppt
            "pdf" -> R.drawable.file_type_pdf
            "jpg", "jpeg", "png", "gif", "bmp", "webp", "icon", "emf", "tif", "wmf" -> R.drawable.file_type_image
            "mp4", "avi", "wmv", "mov", "flv", "mkv", "m4v", "3gp" -> R.drawable.file_type_video
            "zip", "rar", "7z" -> R.drawable.file_type_zip
            else -> R.drawable.file_type_other
        }
    }

    /**
     * Opens the file in another app (ACTION_VIEW with its content Uri and MIME type).
     */
    fun openFileByPath(context: Context, path: String) {
        val file = File(path)
        val intent = Intent(Intent.ACTION_VIEW)
        // FileProvider.getUriForFile throws IllegalArgumentException for a file outside the
        // provider's configured roots.
        intent.setDataAndType(getUri(context, file), getMimeType(file))
        // The receiving app may read the content Uri only through this grant.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // Without this catch, a file type that no installed app handles would crash the
            // caller.
            toast(context, "没有可以打开此文件的应用")
        }
    }

    /**
     * Offers the file to other apps through the system chooser (ACTION_SEND).
     */
    fun shareFile(context: Context, path: String) {
        val file = File(path)
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = getMimeType(file)
        intent.putExtra(Intent.EXTRA_STREAM, getUri(context, file))
        // The grant sits on the inner intent that the chooser passes to the picked app.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(Intent.createChooser(intent, "分享"))
    }

    private fun getUri(context: Context, file: File): Uri =
        FileProvider.getUriForFile(context, AUTHORITY, file)

    private fun getMimeType(file: File): String =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase(Locale.ROOT))
            ?: URLConnection.guessContentTypeFromName(file.name)
            ?: "*/*"
}
