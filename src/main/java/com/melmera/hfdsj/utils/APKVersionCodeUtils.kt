package com.melmera.hfdsj.utils

import android.content.Context
import android.content.pm.PackageManager
import com.melmera.hfdsj.base.BaseApplication

/**
 * App name, version and channel read from the package.
 */
object APKVersionCodeUtils {

    /**
     * The channel code sent to the server: the manifest's UMENG_CHANNEL meta-data, the same value
     * LoginActivity.getChannelName reads; empty when it is missing.
     */
    fun getFlavor(): String {
        return try {
            val context = BaseApplication.mContext
            // Without GET_META_DATA the returned metaData is null, so the channel would always
            // come back empty.
            context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                .metaData?.getString("UMENG_CHANNEL") ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }

    /**
     * A null context, an unknown package or a manifest with no versionName all give an empty
     * string, never null.
     */
    fun getVerName(context: Context?): String {
        if (context == null) return ""
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }

    fun getAppName(context: Context): String =
        context.applicationInfo.loadLabel(context.packageManager).toString()
}
