/*
 * Binds download records to rows of item_rv_recoder. Each row shows a file-type icon that FileUtil
 * picks from the record's url, a title with a fallback, a formatted creation time and a size in
 * megabytes. Three optional listeners handle the delete button, the more icon and the whole row.
 */
package com.melmera.hfdsj.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melmera.hfdsj.R
import com.melmera.hfdsj.bean.DownloadListBean
import com.melmera.hfdsj.utils.DateUtil
import com.melmera.hfdsj.utils.FileUtil
import com.melmera.hfdsj.utils.click
import com.melmera.hfdsj.utils.isNotNull

/**
 * 首页属性数据展示适配器
 */
class Home2Adapter : BaseQuickAdapter<DownloadListBean.DataBean, BaseViewHolder>(
    R.layout.item_rv_recoder
),
    LoadMoreModule {

    private var mDeleteClickListener: OnDeleteClickLister? = null
    private var mOnItemClickListener: OnItemClickListener? = null
    private var mOnLayoutListener: OnLayoutListener? = null

    override fun convert(holder: BaseViewHolder, item: DownloadListBean.DataBean) {

        Glide.with(context).load(FileUtil.getFileTypeImageId(context, item.url)).fitCenter()
            .into(holder.getView<ImageView>(R.id.imageView))
        // Rows without a title show the placeholder "标题", so a reused view does not keep another
        // record's title.
        if (item.title.isNotNull()) {
            holder.setText(R.id.tvTitle, item.title)
        } else {
            holder.setText(R.id.tvTitle, "标题")
        }


        // Without create_time, tvTime is cleared so a reused view does not show another row's time.
        if (item.create_time.isNotNull()) {
            // create_time is treated as epoch seconds and multiplied by 1000 to give the
            // milliseconds string that DateUtil receives. For example, 1600000000 becomes
            // "1600000000000".
            holder.setText(
                R.id.tvTime,
                DateUtil.TimeYMDHM((item.create_time.toLong() * 1000).toString())
            )
        } else {
            holder.setText(R.id.tvTime, "")
        }

        // The delete view carries the layout position as its tag at bind time; the click handler
        // reads the holder's position when clicked, since rows below a removed one move up
        // without being bound again.
        holder.getView<View>(R.id.tv_delete).tag = holder.layoutPosition
        // 每次绑定都重新设置，避免复用的视图回调旧的 item
        holder.getView<View>(R.id.tv_delete).setOnClickListener { v: View ->
            if (mDeleteClickListener != null) {
                val pos = holder.layoutPosition
                mDeleteClickListener!!.onDeleteClick(
                    v,
                    pos, item
                )
            }
        }




        // The size is shown as stored, with an "M" suffix and no unit conversion. For example,
        // "12.5" becomes "12.5M", and a missing size shows "0M".
        if (item.size.isNotNull()) {
            holder.setText(R.id.tvSize, item.size + "M")
        } else {
            holder.setText(R.id.tvSize, "0M")
        }
        // The more-icon handler is attached only if a listener already exists at bind time.
        // setOnItemClickListener must therefore be called before rows are bound for the icon to
        // respond. The row handler below follows the same rule.
        if (mOnItemClickListener != null) {
            holder.getView<ImageView>(R.id.ivMore).click {
                mOnItemClickListener?.onItemClick(holder.layoutPosition, holder.getView(R.id.ivMore), item)
            }
        }

        if (mOnLayoutListener != null) {
            holder.getView<LinearLayout>(R.id.layoutView).click {
                mOnLayoutListener?.onItemClick(holder.layoutPosition,  holder.getView(R.id.layoutView),item)
            }
        }

    }

    /**
     * Unlike the other two listeners, this one is checked at click time, so it may be set after
     * rows are bound.
     */
    fun setOnDeleteClickListener(listener: OnDeleteClickLister) {
        mDeleteClickListener = listener
    }

    fun setOnItemClickListener(mOnItemClickListener: OnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener
    }

    fun setOnLayoutListener(mOnLayoutListener: OnLayoutListener) {
        this.mOnLayoutListener = mOnLayoutListener
    }

    /**
     * OnItemClickListener and OnLayoutListener share one signature. The view passed is ivMore for
     * the first and layoutView for the second.
     */
    interface OnItemClickListener {
        fun onItemClick(pos: Int, view: View, item: DownloadListBean.DataBean)
    }

    interface OnLayoutListener {
        fun onItemClick(pos: Int, view: View, item: DownloadListBean.DataBean)
    }

    // 声明接口
    interface OnDeleteClickLister {
        fun onDeleteClick(view: View?, position: Int, item: DownloadListBean.DataBean)
    }
}
