// Stand-in for mmDialog's MMToast: a toast whose colour tells success (green) from failure (red).
package com.mumu.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;
import android.widget.Toast;

public class MMToast {

    private final Toast toast;

    private MMToast(Context context, String message, boolean success) {
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (12 * density);
        TextView text = new TextView(context);
        text.setText(message);
        text.setTextColor(Color.WHITE);
        text.setPadding(padding * 2, padding, padding * 2, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(success ? 0xFF2E7D32 : 0xFFC62828);
        background.setCornerRadius(8 * density);
        text.setBackground(background);
        toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(text);
    }

    public void show() {
        toast.show();
    }

    public void cancel() {
        toast.cancel();
    }

    public static class Builder {

        private final Context context;
        private String message;
        private boolean success = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setSuccess(boolean success) {
            this.success = success;
            return this;
        }

        public MMToast create() {
            return new MMToast(context, message, success);
        }
    }
}
