/*
 * Binds each VIP rights entry the same way as RightsAdapter, with the caption from item.content
 * and a Glide image from item.id, but inflates the item_rv_rights_vip layout.
 */
package com.melmera.hfdsj.ui.adapter

import android.annotation.SuppressLint
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melmera.hfdsj.R
import com.melmera.hfdsj.bean.PublicBean

class VipRightsAdapter: BaseQuickAdapter<PublicBean, BaseViewHolder>(R.layout.item_rv_rights_vip), LoadMoreModule {
    /**
     * The lint suppression covers resource-as-color checks, although this body sets only text and
     * an image.
     */
    @SuppressLint("ResourceAsColor")
    override fun convert(holder: BaseViewHolder, item: PublicBean) {
        holder.setText(R.id.tvContent,item.content)
        Glide.with(context).load(item.id).into(holder.getView<ImageView>(R.id.imageView))
    }
}
