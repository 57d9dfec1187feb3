/*
 * Binds each PublicBean to one VIP-rights row: content and remark fill two text views, and item.id
 * is passed to Glide as the image source for the row's ImageView, loaded through the adapter's
 * context.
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

class VipRightsNewAdapter : BaseQuickAdapter<PublicBean, BaseViewHolder>(R.layout.item_rv_rights_new_vip), LoadMoreModule {
    @SuppressLint("ResourceAsColor")
    override fun convert(holder: BaseViewHolder, item: PublicBean) {
        holder.setText(R.id.tvContent, item.content)
        holder.setText(R.id.tvRemark, item.remark)
        Glide.with(context)
            .load(item.id)
            .into(holder.getView<ImageView>(R.id.imageView))
    }
}
