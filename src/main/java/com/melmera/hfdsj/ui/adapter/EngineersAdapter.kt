/*
 * Fills each engineer card from an EngineerBeanX in BaseQuickAdapter's convert, loading the avatar
 * with Glide behind a default placeholder and putting fixed labels before the major and the score.
 * The click listener is stored on the adapter and read only when a card is tapped, so it can be
 * set before or after the cards are bound.
 */
package com.melmera.hfdsj.ui.adapter

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melmera.hfdsj.R
import com.melmera.hfdsj.bean.EngineerBean

/**
 * Engineer cards: avatar, name, position, speciality and satisfaction. A tap on a card reports
 * the card's engineer.
 */
class EngineersAdapter :
    BaseQuickAdapter<EngineerBean.DataBean.SwitchBean.EngineerBeanX, BaseViewHolder>(R.layout.item_rv_engineers) {
    private var mOnItemClickListener: OnItemClickListener? = null

    override fun convert(holder: BaseViewHolder, item: EngineerBean.DataBean.SwitchBean.EngineerBeanX) {
        Glide.with(context).load(item.avatar).placeholder(R.drawable.hd_default_avatar)
            .into(holder.getView<ImageView>(R.id.engineers_item_avatar))
        holder.setText(R.id.engineers_item_name, item.name)
        holder.setText(R.id.engineers_item_position, item.position)
        // If the field is null, string concatenation shows the word null after the label.
        holder.setText(R.id.engineers_item_major, "擅长：" + item.major)
        holder.setText(R.id.engineers_item_score, "满意度：" + item.score)
        holder.itemView.setOnClickListener {
            val layoutPosition = holder.layoutPosition
            // getItem uses the position at tap time, so it reports the engineer currently in that
            // slot.
            mOnItemClickListener?.onItemClick(layoutPosition, getItem(layoutPosition))
        }
    }

    fun setOnItemClickListener(mOnItemClickListener: OnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener
    }

    interface OnItemClickListener {
        fun onItemClick(pos: Int, item: EngineerBean.DataBean.SwitchBean.EngineerBeanX)
    }
}
