/*
 * Extends the SmartRefreshLayout classic pull-to-refresh header so that each instance applies the
 * app's color resources in its init block, whether it is created from code or inflated from layout
 * XML.
 */
package com.melmera.hfdsj.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import com.melmera.hfdsj.R
import com.scwang.smart.refresh.header.ClassicsHeader

class MyRefreshHeader(
    context: Context,
    attrs: AttributeSet? = null
) : ClassicsHeader(context, attrs) {

    init {
        //背景与主色使用 colorPrimaryDark，强调色为白色
        setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryDark))
        setPrimaryColor(ContextCompat.getColor(context, R.color.colorPrimaryDark))
        setAccentColor(ContextCompat.getColor(context, R.color.white))
    }
}
