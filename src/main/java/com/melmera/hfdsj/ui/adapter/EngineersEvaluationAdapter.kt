package com.melmera.hfdsj.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melmera.hfdsj.R
import com.melmera.hfdsj.bean.PublicBean

/**
 * User reviews of an engineer: the reviewer ("name mobile"), the date and the review text.
 */
class EngineersEvaluationAdapter :
    BaseQuickAdapter<PublicBean, BaseViewHolder>(R.layout.item_rv_engineers_evaluation) {
    override fun convert(holder: BaseViewHolder, item: PublicBean) {
        // Fields are shown as stored, and the date gets no formatting here.
        holder.setText(R.id.tvName, item.name)
        holder.setText(R.id.tvDate, item.date)
        holder.setText(R.id.tvContent, item.content)
    }
}
