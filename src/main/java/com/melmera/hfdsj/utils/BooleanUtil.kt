package com.melmera.hfdsj.utils

import java.io.File

/**
 * Yes/no checks on files and input.
 */
object BooleanUtil {

    fun isFileExists(path: String): Boolean = File(path).exists()

    /**
     * Absolute paths of the files directly inside the folder; empty when the folder is missing.
     */
    fun getFilesAllName(path: String): List<String> {
        // listFiles returns null when the path is missing, is not a folder or cannot be read.
        val files = File(path).listFiles() ?: return ArrayList()
        // Subfolders are skipped and not searched, so only the top level is listed.
        return files.filter { it.isFile }.map { it.absolutePath }
    }

    //中国大陆手机号
    fun isPhone(phone: String): Boolean = Regex("^1[3-9]\\d{9}$").matches(phone)
}
