// Stand-in for mmDialog's MMAlertDialog: an AlertDialog with the given title, text and buttons.
package com.mumu.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public final class MMAlertDialog {

    private MMAlertDialog() {
    }

    /** A null cancelText leaves the dialog without a cancel button. */
    public static AlertDialog showDialog(Context context, String title, String content, String cancelText,
                                         String sureText, boolean touchOutside,
                                         DialogInterface.OnClickListener cancelListener,
                                         DialogInterface.OnClickListener sureListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton(sureText, sureListener);
        if (cancelText != null) {
            builder.setNegativeButton(cancelText, cancelListener);
        }
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(touchOutside);
        dialog.show();
        return dialog;
    }
}
