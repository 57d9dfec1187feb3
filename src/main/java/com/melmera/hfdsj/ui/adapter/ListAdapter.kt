/*
 * Renders text rows in which any item whose isSelected flag is set is drawn highlighted, and
 * forwards row taps to one registered listener. The adapter never changes the flags itself, so
 * moving the highlight needs flag changes and a refresh from outside.
 */
package com.melmera.hfdsj.ui.adapter

import android.view.View
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melmera.hfdsj.R
import com.melmera.hfdsj.bean.PublicBean

class ListAdapter : BaseQuickAdapter<PublicBean, BaseViewHolder>(R.layout.layout_list), LoadMoreModule {
    private var mOnItemClickListener: OnItemClickListener? = null
    var prePos:Int=0
    override fun convert(holder: BaseViewHolder, item: PublicBean) {
        holder.setText(R.id.tvContent,item.content)
        val layoutPosition = holder.layoutPosition
        // Every bind sets both colors and the indicator, so a recycled row never keeps the
        // previous item's highlight.
        if (item.isSelected){
            holder.setTextColor(R.id.tvContent,ContextCompat.getColor(context, R.color.bt_color))
            holder.setBackgroundColor(R.id.ll,ContextCompat.getColor(context, R.color.white))
            holder.getView<View>(R.id.view).visibility=View.VISIBLE
        }else{
            holder.setTextColor(R.id.tvContent,ContextCompat.getColor(context, R.color.black))
            holder.setBackgroundColor(R.id.ll,ContextCompat.getColor(context, R.color.list_color))
            holder.getView<View>(R.id.view).visibility=View.GONE
        }
        holder.getView<LinearLayout>(R.id.ll).setOnClickListener {
            // Read again at click time, shadowing the bind-time value, so the reported position
            // follows later moves.
            val layoutPosition = holder.layoutPosition
            val content = item.content
            if (mOnItemClickListener != null) {
                mOnItemClickListener!!.onItemClick(layoutPosition, item, content)
            }
        }
    }

    interface OnItemClickListener {
        fun onItemClick(pos: Int, item: PublicBean, data: String)
    }

    fun setOnItemClickListener(mOnItemClickListener: OnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener
    }



}
