/*
 * Builds and shows a modal dialog whose explanatory text contains tappable links to ClauseActivity
 * and PrivateActivity, with confirm and cancel buttons that report to optional callbacks. Callers
 * chain calls: build first, then the optional setters, then show. Each button runs its callback,
 * if one is set, and then closes the dialog.
 */
package com.melmera.hfdsj.ui.view

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import com.melmera.hfdsj.R
import com.melmera.hfdsj.ui.activity.agreement.ClauseActivity
import com.melmera.hfdsj.ui.activity.agreement.PrivateActivity
import com.melmera.hfdsj.utils.MyClickText

class ActionServicePrivateDialog {
    private lateinit var dialog: Dialog

    private lateinit var tvConfirm: TextView
    private lateinit var tvCancel: TextView
    private lateinit var tvExplain: TextView

    /**
     * Must run before show, setCancelText or setCancelable, because the lateinit fields are only
     * assigned here. Calling it again creates a fresh dialog and views.
     */
    fun build(context: Context): ActionServicePrivateDialog {
        dialog = Dialog(context, R.style.add_dialog)
        dialog.setContentView(R.layout.layout_dialog_service_private)
        tvConfirm = dialog.findViewById(R.id.tvConfirm)
        tvCancel = dialog.findViewById(R.id.tvCancel)
        tvExplain = dialog.findViewById(R.id.tvExplain)

        val text1 = SpannableString("请您务必审慎阅读、充分理解");
        val clause1 = SpannableString("《用户协议》")
        // The spans are exclusive at both ends, so text appended next to them does not inherit
        // the link.
        clause1.setSpan(object :MyClickText(context as Activity){
            override fun onClick(widget: View) {
                context.startActivity(Intent(context, ClauseActivity::class.java))
            }
        }, 0, clause1.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val text2 = SpannableString("和")
        val private1 = SpannableString("《隐私政策》")
        // The cast means the context passed to build must be an Activity; any other Context fails
        // here with ClassCastException.
        private1.setSpan(object :MyClickText(context as Activity){
            override fun onClick(widget: View) {
                context.startActivity(Intent(context, PrivateActivity::class.java))
            }
        }, 0, private1.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // The leading line break puts the closing punctuation at the start of a new line, directly
        // after the second link.
        val text3 = SpannableString("\n" +
                "。本应用在使用过程中需要连接网络，为了正常使用拍摄，录像,悬浮窗等功能,会向您申请相机，存储，录音，在其他应用之上显示内容等权限。针对收集敏感个人信息、向第三方共享您的信息，以及获取设备系统权限，我们都将单独征得您的同意。此外，您还可以访问、更正、删除您的个人信息，我们为您提供了注销、投诉等多种不同方式，更好地保护您的个人信息。若您点击“拒绝”，则您代表您无法接受该协议，会为您自动退出本App。\n" +
                "您可阅读完整版")
        val clause2 = SpannableString("《用户协议》")
        clause2.setSpan(object :MyClickText(context as Activity){
            override fun onClick(widget: View) {
                context.startActivity(Intent(context, ClauseActivity::class.java))
            }
        }, 0, clause2.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val text4 = SpannableString("和")
        val private2 = SpannableString("《隐私政策》")
        private2.setSpan(object :MyClickText(context as Activity){
            override fun onClick(widget: View) {
                context.startActivity(Intent(context, PrivateActivity::class.java))
            }
        }, 0, private2.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val text5 = SpannableString("了解详细信息。如你同意，请点击“同意”开始接受我们的服务。")
        // Without this movement method the spans are drawn but taps never reach their onClick.
        tvExplain.movementMethod = LinkMovementMethod.getInstance()
        // The nine pieces are appended in a fixed order, so each link sits between its surrounding
        // sentences; changing the order rearranges the text.
        tvExplain.append(text1)
        tvExplain.append(clause1)
        tvExplain.append(text2)
        tvExplain.append(private1)
        tvExplain.append(text3)
        tvExplain.append(clause2)
        tvExplain.append(text4)
        tvExplain.append(private2)
        tvExplain.append(text5)

        // The callback runs before dismiss; with no listener set, the button only closes the
        // dialog.
        tvConfirm.setOnClickListener {
            mOnClickListener?.apply {
                onClick()
            }
            dialog.dismiss()
        }

        // Only this button invokes mOnCancelListener; closing the dialog another way, such as with
        // the back key when cancelable, skips it.
        tvCancel.setOnClickListener {
            mOnCancelListener?.apply {
                onClick()
            }
            dialog.dismiss()
        }

        return this
    }

    fun show() {
        dialog.show()
    }

    fun setCancelText(cancelText: String): ActionServicePrivateDialog {
        tvCancel.text = cancelText
        return this
    }

    /**
     * Passing false stops the back key from closing the dialog, so only the two buttons can close
     * it.
     */
    fun setCancelable(b:Boolean): ActionServicePrivateDialog {
        dialog.setCancelable(b)
        return this
    }

    interface OnClickListener {
        fun onClick()
    }

    /**
     * Public, so it can be assigned directly as well as through the chaining setter below.
     */
    var mOnClickListener: OnClickListener? = null
    fun setOnClickListener(mOnClickListener: OnClickListener): ActionServicePrivateDialog {
        this.mOnClickListener = mOnClickListener
        return this
    }

    interface OnCancelListener {
        fun onClick()
    }

    var mOnCancelListener: OnCancelListener? = null

    fun setOnCancelListener(mOnCancelListener: OnCancelListener): ActionServicePrivateDialog {
        this.mOnCancelListener = mOnCancelListener
        return this
    }
}
