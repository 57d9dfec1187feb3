/*
 * Binds each rights entry as a caption from item.content and an image that Glide loads from
 * item.id, using the item_rv_rights row layout.
 */
package com.melmera.hfdsj.ui.adapter

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melmera.hfdsj.R
import com.melmera.hfdsj.bean.PublicBean

class RightsAdapter: BaseQuickAdapter<PublicBean, BaseViewHolder>(R.layout.item_rv_rights), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: PublicBean) {
        holder.setText(R.id.tvContent,item.content)
        Glide.with(context).load(item.id).into(holder.getView<ImageView>(R.id.imageView))
    }
}
