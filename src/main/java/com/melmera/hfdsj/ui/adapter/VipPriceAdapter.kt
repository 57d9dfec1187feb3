/*
 * Lists VIP plans. Each row shows the price, the length in days and the avg text, with a purchase
 * button that reports its position and view to one registered listener.
 */
package com.melmera.hfdsj.ui.adapter

import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melmera.hfdsj.R
import com.melmera.hfdsj.bean.VipListResponse
import com.melmera.hfdsj.utils.StringUtil

class VipPriceAdapter:BaseQuickAdapter<VipListResponse.DataBean,BaseViewHolder>(R.layout.item_rv_vip_price),
    LoadMoreModule {
    private var mOnItemClickListener: OnItemClickListener? = null
    override fun convert(holder: BaseViewHolder, item: VipListResponse.DataBean) {
        // The money value goes through StringUtil.ifMoney before the ¥ prefix is added; the day
        // count is suffixed with 天.
        holder.setText(R.id.tvPrice,"¥"+StringUtil.ifMoney(item.money))
        holder.setText(R.id.tvContent,"${item.day_time}天")
        holder.setText(R.id.tvRemark,item.avg)
        // Checked on each bind, so setOnItemClickListener must be called before rows bind, or
        // those rows get no purchase handler.
        if (mOnItemClickListener != null) {
            holder.getView<TextView>(R.id.purchase).setOnClickListener {
                val layoutPosition = holder.layoutPosition
                mOnItemClickListener?.onItemClick(layoutPosition,holder.getView(R.id.purchase))
            }
        }
    }

    fun setOnItemClickListener(mOnItemClickListener: OnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener
    }

    interface OnItemClickListener {
        fun onItemClick(pos: Int,view:View)
    }
}
