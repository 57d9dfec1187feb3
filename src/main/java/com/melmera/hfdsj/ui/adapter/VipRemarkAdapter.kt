package com.melmera.hfdsj.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melmera.hfdsj.R
import com.melmera.hfdsj.bean.PublicBean

/**
 * One remark line per row on the VIP page; only the content is shown.
 */
class VipRemarkAdapter : BaseQuickAdapter<PublicBean, BaseViewHolder>(R.layout.item_rv_vip_remark) {
    override fun convert(holder: BaseViewHolder, item: PublicBean) {
        // Name, date and id of the bean are not shown in this list.
        holder.setText(R.id.tvContent, item.content)
    }
}
