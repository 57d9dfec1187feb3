/*
 * Shows a plain RecyclerView of icons, where each list entry is a drawable resource id set
 * straight onto the row's image view, and the item count is the list size.
 */
package com.melmera.hfdsj.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.melmera.hfdsj.R

class MyAdapter : RecyclerView.Adapter<MyAdapter.ViewHolder>() {
    private var list: List<Int> = ArrayList()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyAdapter.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_rvone, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyAdapter.ViewHolder, position: Int) {
        holder.ivIcon.setImageResource(list[position])
    }

    override fun getItemCount(): Int {
        return list.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Looked up once when the holder is created, so binding only swaps the image.
         */
        var ivIcon: ImageView = itemView.findViewById(R.id.iv_item_icon)
    }

}
