/*
 * Shows a bottom sheet with three actions: copy the given text to the clipboard, share a file
 * through FileUtil, or dismiss. builder inflates the layout, wires the click handlers and
 * configures the window. show and the setters must follow builder because dialog is lateinit. The
 * file to share is chosen at tap time from the isLoad flag and stored in filePath.
 */
package com.melmera.hfdsj.ui.view

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Environment
import android.view.Display
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import com.melmera.hfdsj.R
import com.melmera.hfdsj.base.BaseActivity
import com.melmera.hfdsj.utils.FileUtil
import com.melmera.hfdsj.utils.click
import com.rain.crow.PhotoPick

class ShareDialog(private val activity: BaseActivity) {
    private lateinit var dialog: Dialog
    private val display: Display
    var mOnClickItemListener: OnClickItemListener? = null
    /**
     * Download folder under external storage. With isLoad true and a title of "a.pdf", the shared
     * path becomes this folder followed by "a.pdf".
     */
    private val path = Environment.getExternalStorageDirectory().path.toString() + "/baihui/down/"
    /**
     * Holds the path from the latest file tap and is overwritten on each tap.
     */
    private var filePath = ""
    init {
        val windowManager = activity.window.windowManager
        display = windowManager.defaultDisplay
    }


    /**
     * text is what the copy action puts on the clipboard. isLoad picks whether title or fileName
     * becomes the shared file path.
     */
    fun builder(text: String, title: String?, fileName: String, isLoad: Boolean): ShareDialog {
        // 获取Dialog布局
        val inflater = LayoutInflater.from(activity)
        val view = inflater.inflate(R.layout.layout_dialog_share, null)
        // 设置Dialog最小宽度为屏幕宽度
        view.minimumWidth = display.width
        // 定义Dialog布局和参数
        dialog = Dialog(activity,R.style.add_dialog)

        view.findViewById<LinearLayout>(R.id.copy).setOnClickListener {
            val cmb = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // Replaces the current clipboard content with a plain-text clip of text and then shows
            // a toast.
            cmb.setPrimaryClip(ClipData.newPlainText("Label", text))
            PhotoPick.toast("复制成功")
        }
        view.findViewById<LinearLayout>(R.id.file).setOnClickListener {
           // This is recomputed on every tap. When isLoad is true, it joins the download folder
           // and title. When false, it uses fileName as given.
           filePath =  if (isLoad){
                path + title
            }else {
                fileName
            }
            FileUtil.shareFile(activity, filePath)
        }
        // 取消按钮事件监听
        view.findViewById<Button>(R.id.btDialogCancel).click {
            // Only dismisses the dialog and calls no listener.
            dialog.dismiss()
        }

        dialog.setContentView(view)
        val dialogWindow = dialog.window
        // 设置Dialog从窗体底部弹出
        dialogWindow!!.setGravity(Gravity.BOTTOM)
        // 设置窗口宽度为充满全屏，高度为包裹内容
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // 获得窗体的属性
        val lp = dialogWindow.attributes
        // Zero offsets keep the sheet at the bottom position that its gravity gives.
        lp.x = 0
        lp.y = 0
        // 将属性设置给窗体
        dialogWindow.attributes = lp
        return this
    }

    fun show() {
        // Call this only after builder, since dialog is assigned only there.
        dialog.show()
    }

    fun setCancelable(cancel: Boolean): ShareDialog {
        dialog.setCancelable(cancel)
        return this
    }

    fun setCanceledOnTouchOutside(cancel: Boolean): ShareDialog {
        // With true, a tap outside the sheet closes it the same way the cancel button does.
        dialog.setCanceledOnTouchOutside(cancel)
        return this
    }

    fun setOnClickItemListener(listener:OnClickItemListener): ShareDialog {
        mOnClickItemListener = listener
        return this
    }

    /**
     *子项点击事件的回调接口
     */
    interface OnClickItemListener {
        fun onItemClick(pos: Int,string: String)
    }
}
