package com.melmera.hfdsj.ui.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

/**
 * PopupWindow set up through PopupWindowBuilder. It is focusable and closes on an outside touch;
 * every way of closing it runs the dismiss listener.
 */
class CustomPopWindow private constructor(context: Context) {
    /**
     * Only the builder can create this, and the builder writes straight into this PopupWindow.
     */
    private val popupWindow = PopupWindow(context)

    /**
     * Returns this window, so the caller can keep it to close it later.
     */
    fun showAtLocation(parent: View, gravity: Int, x: Int, y: Int): CustomPopWindow {
        // Call create() first, because width, height, focus and the background are only applied
        // there.
        popupWindow.showAtLocation(parent, gravity, x, y)
        return this
    }

    fun dissmiss() {
        popupWindow.dismiss()
    }

    class PopupWindowBuilder(context: Context) {
        private val window = CustomPopWindow(context)
        /**
         * Both sizes default to wrap content and are applied only in create(), so size() can be
         * called at any point before it.
         */
        private var width = ViewGroup.LayoutParams.WRAP_CONTENT
        private var height = ViewGroup.LayoutParams.WRAP_CONTENT

        fun setView(view: View): PopupWindowBuilder {
            window.popupWindow.contentView = view
            return this
        }

        fun size(width: Int, height: Int): PopupWindowBuilder {
            this.width = width
            this.height = height
            return this
        }

        fun setOnDissmissListener(listener: PopupWindow.OnDismissListener): PopupWindowBuilder {
            window.popupWindow.setOnDismissListener(listener)
            return this
        }

        fun setAnimationStyle(animationStyle: Int): PopupWindowBuilder {
            window.popupWindow.animationStyle = animationStyle
            return this
        }

        fun create(): CustomPopWindow {
            window.popupWindow.width = width
            window.popupWindow.height = height
            // Focus lets the window take the back key; together with outside touchable and a
            // background, a touch outside dismisses it.
            window.popupWindow.isFocusable = true
            window.popupWindow.isOutsideTouchable = true
            // The content view draws its own background.
            window.popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Every call returns the same instance, so creating twice reconfigures one window.
            return window
        }
    }
}
