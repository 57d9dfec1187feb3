/*
 * Captures the generic type ArrayList<FileInfo> for Gson to deserialize lists.
 */
package com.melmera.hfdsj.ui.activity.file

import com.melmera.hfdsj.bean.FileInfo
import com.google.gson.reflect.TypeToken

import java.util.ArrayList

class FileInfoListType :
    TypeToken<ArrayList<FileInfo>>()
