/*
 * Binds each item into an image and a caption: item.id is handed to Glide as the image source, and
 * item.content becomes the text.
 */
package com.melmera.hfdsj.ui.adapter

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melmera.hfdsj.R
import com.melmera.hfdsj.bean.PublicBean

class MineAdapter : BaseQuickAdapter<PublicBean,BaseViewHolder>(R.layout.layout_mine),LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: PublicBean) {
        Glide.with(context).load(item.id).into(holder.getView<ImageView>(R.id.imageView))
        holder.setText(R.id.tvContent,item.content)
    }
}
