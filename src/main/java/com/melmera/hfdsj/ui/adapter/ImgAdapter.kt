/*
 * Binds file entries into a grid of cards that show the formatted size, a cover and a checkbox,
 * and keeps its own list of the entries the user has ticked. setBoolean chooses whether a cover is
 * the file itself or a type icon. isMember decides whether cells from position 6 on can be ticked,
 * while the visibility of their checkbox and vip badge follows SaveUtil.member. Taps on the card,
 * taps on the checkbox area and long presses go to listeners registered through the three setters,
 * each with the position and item from the bind.
 */
package com.melmera.hfdsj.ui.adapter

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.cardview.widget.CardView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melmera.hfdsj.R
import com.melmera.hfdsj.bean.FileInfo
import com.melmera.hfdsj.utils.FileUtil
import com.melmera.hfdsj.utils.SaveUtil
import com.github.mmin18.widget.RealtimeBlurView

class ImgAdapter : BaseQuickAdapter<FileInfo, BaseViewHolder>(R.layout.adapter_folder_img), LoadMoreModule {
    var isPhoto = false
    /**
     * Holds ticked items in the order they were ticked; getList returns this same list rather than
     * a copy, so callers see later changes.
     */
    private val imageTypeData = ArrayList<FileInfo>()
    var isMember = false
    lateinit var intent: Intent
    private var mOnMoreClickListener: OnMoreClickListener? = null
    private var mOnItemClickListener: OnItemClickListener? = null
    private var mLongItemClickListener: LongItemClickListener? = null
    fun getList(): ArrayList<FileInfo> {
        return imageTypeData
    }

    fun isMember(data: Boolean) {
        isMember = data
    }

    /**
     * Checkbox state is set from the item on every bind, so a recycled cell shows its new item's
     * selection.
     */
    override fun convert(holder: BaseViewHolder, item: FileInfo) {
        holder.setText(R.id.text, FileUtil.FormetFileSize(item.fileSize))
        holder.getView<ImageView>(R.id.checkbox).isSelected = item.isSelected
        // With isPhoto, Glide loads the file path itself as the cover; otherwise it loads the icon
        // resource that FileUtil picks for the file type, scaled with fitCenter.
        if (isPhoto) {
            Glide.with(context).load(item.filePath).into(holder.getView<ImageView>(R.id.iv_cover))
        } else {
            Glide.with(context).load(FileUtil.getFileTypeImageId(context,item.filePath)).fitCenter().into(holder.getView<ImageView>(R.id.iv_cover))
        }
        // Captured at bind time, so each handler below reports the position the cell had when it
        // was last bound.
        val layoutPosition = holder.layoutPosition
        holder.getView<CardView>(R.id.rl_main).setOnClickListener {
            if (mOnItemClickListener != null) {
                mOnItemClickListener!!.onItemClick(layoutPosition, item, isPhoto)
            }
        }
        holder.getView<LinearLayout>(R.id.checkLin).setOnClickListener {
            // This listener hears every tap on the checkbox area, including taps at locked
            // positions that change nothing.
            if (mOnMoreClickListener != null) {
                mOnMoreClickListener!!.onItemClick(layoutPosition, item, isPhoto)
            }
            // Items from position 6 on can only be selected by members
            if (layoutPosition >= 6 && !isMember) {
            } else {
                // The toggle keeps the item's flag and the list in step: an unticked item is
                // appended and a ticked one is removed by equality. The checkbox view is then
                // updated directly instead of by a rebind.
                if (item.isSelected) {
                    imageTypeData.remove(item)
                    item.isSelected = false
                } else {
                    imageTypeData.add(item)
                    item.isSelected = true
                }
                holder.getView<ImageView>(R.id.checkbox).isSelected = item.isSelected
            }
        }
        holder.getView<CardView>(R.id.rl_main).setOnLongClickListener {
            // Throws if no long-click listener was set; returning true consumes the long press,
            // so the normal click does not also run.
            mLongItemClickListener!!.onItemLongClick(layoutPosition, item)
            true
        }
        // Cells at position 6 and above lose their checkbox and show the vip badge when
        // SaveUtil.member is false; the blur view is hidden in both branches. For example,
        // position 7 for a non-member shows only vip_img1.
        if (layoutPosition >= 6 && !SaveUtil.member) {
            holder.getView<ImageView>(R.id.checkbox).visibility = View.GONE
            holder.getView<RealtimeBlurView>(R.id.blurView).visibility = View.GONE
            holder.getView<ImageView>(R.id.vip_img1).visibility = View.VISIBLE
        } else {
            holder.getView<ImageView>(R.id.checkbox).visibility = View.VISIBLE
            holder.getView<RealtimeBlurView>(R.id.blurView).visibility = View.GONE
            holder.getView<ImageView>(R.id.vip_img1).visibility = View.GONE
        }
    }

    fun setBoolean(data: Boolean) {
        isPhoto = data
    }

    interface OnMoreClickListener {
        fun onItemClick(pos: Int, item: FileInfo, data: Boolean)
    }

    interface OnItemClickListener {
        fun onItemClick(pos: Int, item: FileInfo, data: Boolean)
    }

    interface LongItemClickListener {
        fun onItemLongClick(pos: Int, item: FileInfo)
    }

    fun setOnMoreClickListener(mOnMoreClickListener: OnMoreClickListener) {
        this.mOnMoreClickListener = mOnMoreClickListener
    }

    fun setOnItemClickListener(mOnItemClickListener: OnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener
    }

    fun setLongItemClickListener(mLongItemClickListener: LongItemClickListener) {
        this.mLongItemClickListener = mLongItemClickListener
    }
}
