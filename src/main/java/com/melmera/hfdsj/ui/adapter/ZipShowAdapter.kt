/*
 * Lists the files of a compressed archive as rows. Each row shows a type icon that FileUtil picks
 * from the path, plus the name, formatted size and time. Taps and long presses on a row go to
 * listeners that the host must register first. Rows from position 3 onward show a VIP badge to
 * non-members.
 */
package com.melmera.hfdsj.ui.adapter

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
import com.melmera.hfdsj.utils.click

/**
 *@Describe：查看压缩文件
 */
class ZipShowAdapter : BaseQuickAdapter<FileInfo, BaseViewHolder>(R.layout.item_zip_show), LoadMoreModule {

    private var mLongItemClickListener: LongItemClickListener? = null
    var mOnLayoutListener: OnLayoutListener? = null
    fun setOnLayoutListener(mOnLayoutListener: OnLayoutListener) {
        this.mOnLayoutListener = mOnLayoutListener
    }

    fun setLongItemClickListener(mLongItemClickListener: LongItemClickListener) {
        this.mLongItemClickListener = mLongItemClickListener
    }

    interface OnLayoutListener {
        fun onItemClick(pos: Int, f: FileInfo, path: String)
    }

    interface LongItemClickListener {
        fun onItemLongClick(pos: Int, item: FileInfo)
    }

    override fun convert(holder: BaseViewHolder, item: FileInfo) {
        Glide.with(context).load(FileUtil.getFileTypeImageId(context, item.filePath)).fitCenter().into(holder.getView<ImageView>(R.id.iv_cover))
        holder.setText(R.id.tv_content, item.fileName)
        holder.setText(R.id.tv_size, FileUtil.FormetFileSize(item.fileSize))
        holder.setText(R.id.tv_time, item.time)
        // The position is captured once at bind time and reused by both click handlers below, so
        // callbacks report the row index from the most recent bind.
        val layoutPosition = holder.layoutPosition
        holder.getView<RelativeLayout>(R.id.rl_main).click {
            // Both listeners are dereferenced with !!, so each must be set before a row is tapped
            // or long pressed, or a NullPointerException is thrown.
            mOnLayoutListener!!.onItemClick(layoutPosition, item, item.filePath)
        }
        holder.getView<RelativeLayout>(R.id.rl_main).setOnLongClickListener {
            mLongItemClickListener!!.onItemLongClick(layoutPosition, item)
            //返回false时click事件不会被屏蔽
            false
        }

        //预览文件处理，若非会员前3个为非vip
        if (layoutPosition >= 3) {
            // For example, position 3 shows the badge only when SaveUtil.member is false, while
            // positions 0 to 2 always hide it.
            if (SaveUtil.member) {
                holder.getView<ImageView>(R.id.vip_img2).visibility = View.GONE
            } else {
                holder.getView<ImageView>(R.id.vip_img2).visibility = View.VISIBLE
            }
        } else {
            holder.getView<ImageView>(R.id.vip_img2).visibility = View.GONE
        }
    }
}
