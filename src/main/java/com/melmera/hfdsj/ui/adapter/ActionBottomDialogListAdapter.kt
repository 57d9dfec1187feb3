/*
 * Binds each string of the list to a button row. A click reads the row's position at that moment
 * and passes the index and text to the listener held on ActionBottomDialog, which may be null. It
 * then dismisses the Dialog the adapter was given.
 */
package com.melmera.hfdsj.ui.adapter

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.recyclerview.widget.RecyclerView

import com.melmera.hfdsj.R
import com.melmera.hfdsj.ui.view.ActionBottomDialog

/**
 * Rows of the bottom list dialog: a tap reports the row and its text, then closes the dialog.
 */
class ActionBottomDialogListAdapter(
    private val context: Context,
    private val mList: List<String>,
    private val actionBottomDialog: ActionBottomDialog,
    private val dialog: Dialog
) : RecyclerView.Adapter<ActionBottomDialogListAdapter.MyViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_rv_bottom_dialog, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.btDialog.text = mList[position]
        holder.btDialog.setOnClickListener {
            // The position is read at click time rather than captured at bind time, so it matches
            // the row even after rows are rebound.
            val layoutPosition = holder.layoutPosition
            // If no listener is set, nothing is reported but the dialog below still closes.
            actionBottomDialog.mOnClickItemListener?.onItemClick(layoutPosition, mList[layoutPosition])
            dialog.dismiss()
        }
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The row layout must contain btDialog, or the !! throws when the holder is created.
         */
        var btDialog: Button = view.findViewById<Button>(R.id.btDialog)!!
    }
}
