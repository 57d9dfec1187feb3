/*
 * One row layout serves both kinds of cell: onBindViewHolder shows the picture view for positions
 * inside the list and the add view for the extra cell that getItemCount appends. Clicks on every
 * cell go to the same lambda with the view and position, so the caller tells the add cell apart by
 * comparing the position with the list's size.
 */
package com.melmera.hfdsj.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.melmera.hfdsj.R

/**
 * Thumbnails of the feedback pictures, followed by an "add" cell while fewer than max are
 * listed. The add cell sits at position list.size. Pictures are added to the given list itself.
 */
class FeedbackAdapter(
    private val context: Context,
    private val list: MutableList<String>,
    private val max: Int
) : RecyclerView.Adapter<FeedbackAdapter.MyViewHolder>() {
    private var mOnItemClickListener: ((View, Int) -> Unit)? = null

    fun setOnItemClickListener(listener: (View, Int) -> Unit) {
        mOnItemClickListener = listener
    }

    fun addData(path: String) {
        list.add(path)
        // A full refresh is needed because adding the max-th picture also removes the add cell.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_rv_feedback_picture, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        if (position < list.size) {
            holder.ivPicture.visibility = View.VISIBLE
            holder.tvAdd.visibility = View.GONE
            Glide.with(context).load(list[position]).into(holder.ivPicture)
        } else {
            holder.ivPicture.visibility = View.GONE
            holder.tvAdd.visibility = View.VISIBLE
        }
        holder.itemView.setOnClickListener {
            mOnItemClickListener?.invoke(it, holder.layoutPosition)
        }
    }

    override fun getItemCount(): Int {
        // With max 3, two pictures give 3 cells with the add cell last, and three pictures give 3
        // cells with no add cell; a longer list shows every picture.
        return if (list.size < max) list.size + 1 else list.size
    }

    class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var ivPicture: ImageView = view.findViewById<ImageView>(R.id.ivPicture)!!
        var tvAdd: TextView = view.findViewById<TextView>(R.id.tvAdd)!!
    }
}
