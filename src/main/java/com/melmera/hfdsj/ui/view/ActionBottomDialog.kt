/*
 * Builds a bottom-anchored list dialog over a BaseActivity. builder copies the strings, inflates
 * the layout at full screen width, wires a RecyclerView adapter and a cancel button, then sizes
 * the window. builder must run before show, setCancelable or setCanceledOnTouchOutside, because
 * they use the lateinit dialog it creates. The adapter receives both this object and the dialog,
 * so it can reach mOnClickItemListener and the dialog itself.
 */
package com.melmera.hfdsj.ui.view

import android.app.Dialog
import android.view.Display
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.Button
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melmera.hfdsj.R
import com.melmera.hfdsj.base.BaseActivity
import com.melmera.hfdsj.ui.adapter.ActionBottomDialogListAdapter
import com.melmera.hfdsj.utils.click

class ActionBottomDialog(private val activity: BaseActivity) {
    private val mList: MutableList<String> = ArrayList()
    var mOnClickItemListener: OnClickItemListener? = null
    /**
     * Read once at construction; its width becomes the inflated view's minimum width in builder.
     */
    private val display: Display = activity.window.windowManager.defaultDisplay
    private lateinit var dialog: Dialog

    fun builder(list: List<String>): ActionBottomDialog {
        // Clearing first means a second builder call replaces the items instead of appending to
        // them.
        mList.clear()
        mList.addAll(list)
        // 获取Dialog布局
        val view = LayoutInflater.from(activity).inflate(R.layout.layout_dialog_bottom_public, null)

        // 设置Dialog最小宽度为屏幕宽度
        view.minimumWidth = display.width

        // 定义Dialog布局和参数
        dialog = Dialog(activity, R.style.ActionBottomSheetDialogStyle)
        view.findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(activity)
        val adapter = ActionBottomDialogListAdapter(activity, mList, this, dialog)
        view.findViewById<RecyclerView>(R.id.rvList).adapter = adapter
        // The cancel button only dismisses the dialog and notifies no listener.
        view.findViewById<Button>(R.id.btDialogCancel).click {
            dialog.dismiss()
        }


        // 设置布局
        dialog.setContentView(view)
        val dialogWindow = dialog.window
        // 设置Dialog从窗体底部弹出
        dialogWindow!!.setGravity(Gravity.BOTTOM)

        // 设置窗口宽度为充满全屏，高度为包裹内容
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        // 将属性设置给窗体
        val lp = dialogWindow.attributes
        // 设置窗口位置靠下
        lp.x = 0
        lp.y = 0
        // Zero offsets keep the bottom-gravity window flush with the screen edge, and the
        // attributes must be assigned back for the changes to apply.
        dialogWindow.attributes = lp
        return this
    }


    fun show() {
        dialog.show()
    }

    fun setCancelable(cancel: Boolean): ActionBottomDialog {
        dialog.setCancelable(cancel)
        return this
    }

    fun setCanceledOnTouchOutside(cancel: Boolean): ActionBottomDialog {
        dialog.setCanceledOnTouchOutside(cancel)
        return this
    }

    interface OnClickItemListener {
        fun onItemClick(pos: Int, string: String)
    }

    fun setOnClickItemListener(mOnClickItemListener: OnClickItemListener): ActionBottomDialog {
        this.mOnClickItemListener = mOnClickItemListener
        return this
    }
}
