/*
 * Lists found files as rows of adapter_folder_data_rv_item, showing name, formatted size and time.
 * The cover is either a Glide preview of the file itself, when isPhoto is set, or a type icon from
 * FileUtil. Rows at positions 0–2 are open to everyone, and every row is open when SaveUtil.member
 * is true. On open rows, a tap toggles the item's isSelected flag and its presence in
 * imageTypeData, which getList returns. Other rows show a VIP badge, hide the checkbox and pass
 * the tap to OnItemClickListener instead.
 */
package com.melmera.hfdsj.ui.adapter

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melmera.hfdsj.R
import com.melmera.hfdsj.bean.FileInfo
import com.melmera.hfdsj.utils.FileUtil
import com.melmera.hfdsj.utils.SaveUtil

/**
 * 文件搜索适配器
 */
class HomeAdapter : BaseQuickAdapter<FileInfo, BaseViewHolder>(R.layout.adapter_folder_data_rv_item),
    LoadMoreModule {
    private var mOnItemClickListener: OnItemClickListener? = null
    lateinit var intent: Intent
    /**
     * This flag is read only during binding, so a change made through setBoolean shows on each
     * row's next bind.
     */
    var isPhoto = false
    /**
     * Holds the selected files in the order they were tapped. getList returns this same list, so
     * callers see later toggles.
     */
    private var imageTypeData = ArrayList<FileInfo>()
    private var mLongItemClickListener: LongItemClickListener? = null

    override fun convert(holder: BaseViewHolder, item: FileInfo) {

        holder.setText(R.id.tv_content, item.fileName)
        holder.setText(R.id.tv_size, FileUtil.FormetFileSize(item.fileSize))
        holder.setText(R.id.tv_time, item.time)

        if (isPhoto) {
            //是否为图片
            Glide.with(context).load(item.filePath).into(holder.getView<ImageView>(R.id.iv_cover))
        } else {
            Glide.with(context).load(FileUtil.getFileTypeImageId(context, item.filePath)).fitCenter()
                .into(holder.getView<ImageView>(R.id.iv_cover))
        }
        // The position is read once per bind and shared by both click handlers and the badge logic
        // below. All of them apply the three-row free limit: position 2 is selectable by anyone,
        // while position 3 is selectable only by members.
        val position = holder.layoutPosition
        holder.getView<RelativeLayout>(R.id.rl_main).setOnClickListener {
            if (position < 3 || SaveUtil.member) {
                // The item's flag and the list change together. The checkbox view is updated
                // immediately, without rebinding the row.
                if (item.isSelected) {
                    imageTypeData.remove(item)
                    item.isSelected = false
                } else {
                    imageTypeData.add(item)
                    item.isSelected = true
                }
                holder.getView<View>(R.id.checkbox).isSelected = item.isSelected
            } else {
                // 非会员且位置 >= 3
                mOnItemClickListener?.onItemClick(position, item, isPhoto)
            }
        }

        holder.getView<RelativeLayout>(R.id.rl_main).setOnLongClickListener{
            // Throws if no long-click listener was set; returning true consumes the long press,
            // so the tap does not also run.
            mLongItemClickListener!!.onItemLongClick(position, item)
            true
        }

        // Restores the checkbox state from the item on every bind, so a recycled view shows this
        // item's selection rather than the previous item's.
        holder.getView<View>(R.id.checkbox).isSelected = item.isSelected

        if (position < 3 || SaveUtil.member) {
            holder.getView<ImageView>(R.id.vip_img2).visibility = View.GONE
            holder.getView<View>(R.id.checkbox).visibility = View.VISIBLE
        } else {
            holder.getView<ImageView>(R.id.vip_img2).visibility = View.VISIBLE
            // INVISIBLE, unlike GONE, keeps the checkbox's space, so the row layout stays the same
            // on open and locked rows.
            holder.getView<View>(R.id.checkbox).visibility = View.INVISIBLE
        }


    }

    fun getList(): ArrayList<FileInfo> {
        return imageTypeData
    }

    fun setBoolean(data: Boolean) {
        isPhoto = data

    }

    /**
     * This listener is called only for locked rows, and its data argument carries the current
     * isPhoto value.
     */
    fun setOnItemClickListener(mOnItemClickListener: OnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener
    }

    fun setLongItemClickListener(mLongItemClickListener: LongItemClickListener) {
        this.mLongItemClickListener = mLongItemClickListener
    }

    interface OnItemClickListener {
        fun onItemClick(pos: Int, item: FileInfo, data: Boolean)
    }

    interface LongItemClickListener {
        fun onItemLongClick(pos: Int,  item: FileInfo, )
    }
}
