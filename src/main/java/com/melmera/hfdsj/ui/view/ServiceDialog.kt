package com.melmera.hfdsj.ui.view

import android.app.Activity

/**
 * Privacy consent dialog shown at start. The text, its agreement links and the two buttons come
 * from ActionServicePrivateDialog; this class only hands the callers' listeners on to it.
 */
class ServiceDialog(private val activity: Activity) {
    /**
     * Calling any setter or show() before builder() throws UninitializedPropertyAccessException.
     */
    private lateinit var dialog: ActionServicePrivateDialog

    /**
     * Must run before the setters and show(). Back and outside touches are ignored, so the user
     * has to agree or refuse.
     */
    fun builder(): ServiceDialog {
        dialog = ActionServicePrivateDialog().build(activity).setCancelable(false)
        return this
    }

    fun setOnClickItemListener(listener: OnClickItemListener): ServiceDialog {
        dialog.setOnClickListener(object : ActionServicePrivateDialog.OnClickListener {
            override fun onClick() {
                listener.onItemClick()
            }
        })
        return this
    }

    /**
     * Each setter wraps the caller's listener, so callers only implement the two small interfaces
     * of this class.
     */
    fun setOnCancelListener(listener: OnCancelClickListener): ServiceDialog {
        dialog.setOnCancelListener(object : ActionServicePrivateDialog.OnCancelListener {
            override fun onClick() {
                listener.onCancelClick()
            }
        })
        return this
    }

    fun show() {
        dialog.show()
    }

    interface OnClickItemListener {
        fun onItemClick()
    }

    interface OnCancelClickListener {
        fun onCancelClick()
    }
}
