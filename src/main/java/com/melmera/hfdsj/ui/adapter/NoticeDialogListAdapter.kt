/*
 * Fills a dialog's list with one button per string. Tapping a button reports its position and text
 * to the NoticeDialog's item listener, then dismisses the given dialog. A null list yields zero
 * items, and binding returns early for it.
 */
package com.melmera.hfdsj.ui.adapter

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.melmera.hfdsj.R
import com.melmera.hfdsj.ui.view.NoticeDialog

/**
 * Dialog 弹框
 */
class NoticeDialogListAdapter(
    private val context: Context,
    private val mList: List<String>?,
    private val actionBottomDialog: NoticeDialog,
    private val dialog: Dialog
) : RecyclerView.Adapter<NoticeDialogListAdapter.MyViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_rv_notice_dialog, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        if (mList == null) {
            return
        }
        holder.btDialog.text = mList[position]
        // The listener is checked at bind time, so rows bound while NoticeDialog has no listener
        // get no click handler at all.
        if (actionBottomDialog.mOnClickItemListener != null) {
            holder.btDialog?.setOnClickListener {
                // The position is read at click time and used to fetch the text from the list
                // again.
                val layoutPosition = holder.layoutPosition
                actionBottomDialog.mOnClickItemListener!!.onItemClick(layoutPosition, mList[layoutPosition])
                dialog.dismiss()
            }
        }
    }

    override fun getItemCount(): Int {
        return mList?.size ?: 0
    }

    class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var clickLayout: LinearLayout = view.findViewById(R.id.item_click_layout)
        var btDialog: Button = view.findViewById(R.id.btDialog)
    }
}
