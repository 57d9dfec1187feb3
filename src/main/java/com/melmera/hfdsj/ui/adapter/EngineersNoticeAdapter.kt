package com.melmera.hfdsj.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melmera.hfdsj.R
import com.melmera.hfdsj.bean.PublicBean

/**
 * Review labels of an engineer: each chip shows the label and, in brackets, how many users gave
 * it (the bean's id).
 */
class EngineersNoticeAdapter : BaseQuickAdapter<PublicBean, BaseViewHolder>(R.layout.item_rv_engineers_notice) {
    override fun convert(holder: BaseViewHolder, item: PublicBean) {
        // A label "Patient" with id 12 shows as "Patient(12)"; a null content shows as "null(12)".
        holder.setText(R.id.tvContent, item.content + "(" + item.id + ")")
    }
}
