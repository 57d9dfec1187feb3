/*
 * Wraps a Dialog with a title, an EditText and confirm and cancel buttons. The init block builds
 * it at construction, so the chainable setters work at once and show displays it. Confirm hands
 * the EditText itself to OnClickListener so the caller reads the text, then closes the keyboard
 * and dismisses. Cancel calls OnCancelListener and does the same.
 */
package com.melmera.hfdsj.ui.view

import android.app.Dialog
import android.content.Context
import android.text.InputType
import android.text.method.DigitsKeyListener
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.melmera.hfdsj.R
import com.melmera.hfdsj.utils.KeybordS

class ActionConfirmEditTextDialog(context: Context) {

    private lateinit var dialog: Dialog
    private lateinit var tvCancel: TextView
    private lateinit var tvConfirm: TextView
    private lateinit var tvTitle: TextView
    private lateinit var etContent: EditText
    /**
     * Both listeners are optional, and the button handlers skip them through safe calls when
     * unset.
     */
    var mOnClickListener: OnClickListener? = null
    var mOnCancelListener: OnCancelListener? = null


    init {
        build(context)
    }

    private fun build(context: Context): ActionConfirmEditTextDialog {
        dialog = Dialog(context, R.style.add_dialog_whrite)
        dialog.setContentView(R.layout.layout_dialog_confirm_edittext)
        tvConfirm = dialog.findViewById(R.id.tvConfirm)
        tvCancel = dialog.findViewById(R.id.tvCancel)
        tvTitle = dialog.findViewById(R.id.tvTitle)
        etContent = dialog.findViewById(R.id.etContent)

        //打开键盘
        KeybordS.openKeybord(etContent, context)
        etContent.requestFocus()
        tvConfirm.setOnClickListener {
            // The listener runs before the keyboard closes and the dialog dismisses, so it can
            // still read or change etContent; with no listener the dialog just closes.
            mOnClickListener?.onClick(etContent)
            KeybordS.closeKeybord(etContent, context)
            dialog.dismiss()
        }
        tvCancel.setOnClickListener {
            mOnCancelListener?.onCancel()
            KeybordS.closeKeybord(etContent, context)
            dialog.dismiss()
        }
        return this
    }

    fun show() {
        dialog.show()

    }

    fun setTitle(t: String): ActionConfirmEditTextDialog {
        tvTitle.text = t
        return this
    }

    fun setTitleVisibility(b: Boolean): ActionConfirmEditTextDialog {
        // Only true changes anything; false leaves the current visibility as it is, so
        // setTitleGone is the way to hide the title.
        if (b) {
            tvTitle.visibility = View.VISIBLE
        }
        return this
    }


    fun setContentHint(t: String): ActionConfirmEditTextDialog {
        etContent.hint = t
        return this
    }

    fun setContentText(s: String): ActionConfirmEditTextDialog {
        etContent.setText(s)
        return this
    }

    fun setConfirmText(s: String): ActionConfirmEditTextDialog {
        tvConfirm.text = s
        return this
    }

    fun setCancelText(s: String): ActionConfirmEditTextDialog {
        tvCancel.text = s
        return this
    }

    fun setTitleGone(): ActionConfirmEditTextDialog {
        tvTitle.visibility = View.GONE
        return this
    }

    interface OnClickListener {
        fun onClick(etContent: EditText)
    }

    fun setOnClickListener(mOnClickListener: OnClickListener): ActionConfirmEditTextDialog {
        this.mOnClickListener = mOnClickListener
        return this
    }

    interface OnCancelListener {
        fun onCancel()
    }

    fun setOnCancelListener(mOnCancelListener: OnCancelListener): ActionConfirmEditTextDialog {
        this.mOnCancelListener = mOnCancelListener
        return this
    }

    fun setContentJustInputNumberInt(): ActionConfirmEditTextDialog {
        // Limits typed characters to ASCII digits and asks for a numeric keyboard, so when typing
        // 12a the a is rejected.
        etContent.keyListener = DigitsKeyListener.getInstance("0123456789")
        etContent.inputType = InputType.TYPE_CLASS_NUMBER
        return this
    }
    /**
     * Replaces any key listener with one that accepts only the characters in digist; for example,
     * "0123456789." would also allow a decimal point.
     */
    fun setDigist(digist:String):ActionConfirmEditTextDialog{
        etContent.keyListener =
            DigitsKeyListener.getInstance(digist)
        return this
    }
}
