/*
 * Shows a centered dialog that lists strings in a RecyclerView above a cancel button. builder
 * copies the list, inflates the layout, creates the Dialog and sizes its window. The setters and
 * show then chain on the returned object. dialog and view are lateinit and assigned only in
 * builder, so every other method must run after builder.
 */
package com.melmera.hfdsj.ui.view

import android.app.Dialog
import android.view.Display
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melmera.hfdsj.R
import com.melmera.hfdsj.base.BaseActivity
import com.melmera.hfdsj.ui.adapter.NoticeDialogListAdapter
import com.melmera.hfdsj.utils.click

/**
 *通知内容弹框列表类
 */
class NoticeDialog(private val activity: BaseActivity) {
    private lateinit var dialog: Dialog
    private lateinit var view: View
    private val display: Display
    /**
     * builder clears and refills this list instead of replacing it, then passes this same instance
     * to the adapter.
     */
    private val mList: MutableList<String> = mutableListOf()
    private var mOnClickCancelListener: OnClickCancelListener? = null
    var mOnClickItemListener: OnClickItemListener? = null

    init {
        val windowManager = activity.window.windowManager
        // The width of this display becomes the minimum width of the view inflated in builder.
        display = windowManager.defaultDisplay
    }


    fun builder(list: List<String>): NoticeDialog {
        mList.clear()
        mList.addAll(list)
        // 获取Dialog布局
        val inflater = LayoutInflater.from(activity)
        // Inflated without a parent, so the root's own layout params are dropped and the dialog
        // window's setLayout call sizes it instead.
        view = inflater.inflate(R.layout.layout_dialog_notice, null)
        // 设置Dialog最小宽度为屏幕宽度
        view.minimumWidth = display.width
        // 定义Dialog布局和参数
        dialog = Dialog(activity,R.style.ActionBottomSheetDialogStyle)

        // A vertical LinearLayoutManager is set before the adapter, so rows lay out as a single
        // column.
        view.findViewById<RecyclerView>(R.id.rvList).layoutManager =
            LinearLayoutManager(activity)
        val adapter = NoticeDialogListAdapter(activity, mList, this, dialog)
        view.findViewById<RecyclerView>(R.id.rvList).adapter = adapter

        // 取消按钮事件监听
        view.findViewById<Button>(R.id.btDialogCancel).click {
            // The cancel listener must be set before this button is tapped, because it is
            // dereferenced with !!. The callback runs before the dialog is dismissed.
            mOnClickCancelListener!!.onCancelClick()
            dialog.dismiss()
        }

        dialog.setContentView(view)
        val dialogWindow = dialog.window
        // 设置Dialog在窗体中间弹出
        dialogWindow!!.setGravity(Gravity.CENTER)
        // 设置窗口宽度为充满全屏，高度为包裹内容
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // 获得窗体的属性
        val lp = dialogWindow.attributes
        // Zero offsets leave the window exactly at the position its gravity gives.
        lp.x = 0
        lp.y = 0
        // 将属性设置给窗体
        dialogWindow.attributes = lp
        return this
    }

    fun show() {
        // Valid only after builder, since dialog is assigned only there.
        dialog.show()
    }

    fun setCancelText(text: String): NoticeDialog {
        // Like the other view setters, this needs builder to have run because view is lateinit. It
        // returns this for chaining.
        view.findViewById<Button>(R.id.btDialogCancel).text = text
        return this
    }
    fun setTitleText(text: String): NoticeDialog {
        view.findViewById<TextView>(R.id.nt_title).text = text
        return this
    }

    fun setCancelable(cancel: Boolean): NoticeDialog {
        // With false, the back key no longer closes the dialog, and only the cancel button does.
        dialog.setCancelable(cancel)
        return this
    }

    fun setCanceledOnTouchOutside(cancel: Boolean): NoticeDialog {
        dialog.setCanceledOnTouchOutside(cancel)
        return this
    }

    /**
     *列表子项点击事件的接口实现
     */
    fun setOnClickItemListener(listener:OnClickItemListener): NoticeDialog {
        mOnClickItemListener = listener
        return this
    }

    /**
     *取消按钮点击事件的接口实现
     */
    fun setOnClickCancelListener(listener: OnClickCancelListener): NoticeDialog {
        mOnClickCancelListener = listener
        return this
    }

    /**
     *子项点击事件的回调接口
     */
    interface OnClickItemListener {
        fun onItemClick(pos: Int,string: String)
    }

    /**
     *关闭按钮点击事件的回调接口
     */
    interface OnClickCancelListener {
        fun onCancelClick()
    }
}
