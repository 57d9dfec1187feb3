/*
 * Binds each PublicBean to a row of layout_function, showing an image that Glide loads from the
 * item's id and the item's content text. A tap on the row's item layout goes to the single
 * registered OnItemClickListener. If no listener is registered, taps do nothing.
 */
package com.melmera.hfdsj.ui.adapter

import android.app.Activity
import android.content.Intent
import android.widget.ImageView
import android.widget.LinearLayout
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melmera.hfdsj.R
import com.melmera.hfdsj.bean.PublicBean
import com.melmera.hfdsj.utils.click

/**
 * 功能列表适配器
 */
class FunctionAdapter : BaseQuickAdapter<PublicBean, BaseViewHolder>(R.layout.layout_function),
    LoadMoreModule {
    private var mOnItemClickListener: OnItemClickListener? = null
    lateinit var intent: Intent
    var path: String = ""
    lateinit var mActivity: Activity

    fun setActivity(activity: Activity) {
        this.mActivity = activity
    }

    override fun convert(holder: BaseViewHolder, item: PublicBean) {
        Glide.with(context).load(item.id).into(holder.getView<ImageView>(R.id.imageView))
        holder.setText(R.id.tvContent, item.content)
        // The position is read from the holder when the row is tapped, not when it is bound. The
        // content string is passed twice: once inside the item and again as data.
        holder.getView<LinearLayout>(R.id.item).click {
            if (mOnItemClickListener != null) {
                mOnItemClickListener!!.onItemClick(
                    holder.layoutPosition,
                    item,
                    item.content
                )
            }
        }
    }


    fun setOnItemClickListener(mOnItemClickListener: OnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener

    }

    interface OnItemClickListener {
        fun onItemClick(pos: Int, item: PublicBean, data: String)
    }


}
