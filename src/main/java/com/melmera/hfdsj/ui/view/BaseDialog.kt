package com.melmera.hfdsj.ui.view

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

/**
 * Plain confirm dialog: a title, an optional message, a confirm button and a cancel button.
 * Either button closes the dialog after its callback; a null onCancel only closes it.
 */
object BaseDialog {
    fun create(
        context: Context?,
        title: String,
        message: String,
        okText: String,
        onOk: (DialogInterface) -> Unit,
        cancelText: String,
        onCancel: ((DialogInterface) -> Unit)?,
        cancelable: Boolean,
        canceledOnTouchOutside: Boolean,
        singleButton: Boolean
    ): AlertDialog {
        // context must not be null; the !! throws before any dialog is built.
        val builder = AlertDialog.Builder(context!!)
            .setTitle(title)
            .setCancelable(cancelable)
            .setPositiveButton(okText) { dialog, _ -> onOk(dialog) }
        // An empty message leaves only the title above the buttons.
        if (message.isNotEmpty()) {
            builder.setMessage(message)
        }
        // singleButton keeps only the confirm button.
        if (!singleButton) {
            // When singleButton is true, cancelText and onCancel are never used.
            builder.setNegativeButton(cancelText) { dialog, _ -> onCancel?.invoke(dialog) }
        }
        val dialog = builder.create()
        // Passing true here also makes the dialog cancelable, even if cancelable was false,
        // because Dialog.setCanceledOnTouchOutside turns cancelable on.
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside)
        return dialog
    }
}
