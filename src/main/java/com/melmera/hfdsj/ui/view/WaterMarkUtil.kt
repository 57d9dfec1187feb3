package com.melmera.hfdsj.ui.view

import android.app.Activity
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup

/**
 * Covers a screen with its text repeated in rows, tilted and faint, over the whole content.
 */
object WaterMarkUtil {

    /**
     * The overlay is added on top of the activity's content; it takes no touches, so the views
     * below stay usable.
     */
    fun showWatermarkView(activity: Activity, text: String) {
        // Each call adds another overlay, so calling twice stacks two watermarks.
        val view = View(activity)
        // 16sp is converted to pixels, so the text follows the user's font scale.
        view.background = WaterMarkDrawable(
            text,
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16f, activity.resources.displayMetrics)
        )
        // If the content view cannot be found, nothing is added and no error is raised.
        activity.findViewById<ViewGroup>(android.R.id.content)?.addView(
            view,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
    }

    private class WaterMarkDrawable(private val text: String, textSize: Float) : Drawable() {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

        init {
            // As ARGB this is grey with alpha 0x40, which is about 25% opaque.
            paint.color = 0x40808080
            paint.textSize = textSize
        }

        override fun draw(canvas: Canvas) {
            val width = bounds.width().toFloat()
            val height = bounds.height().toFloat()
            val textWidth = paint.measureText(text)
            // For text 200px wide at textSize 40, stepX is 320 and stepY is 240.
            val stepX = textWidth + paint.textSize * 3
            val stepY = paint.textSize * 6
            // Rows run past the edges, so the rotated pattern still fills the corners.
            val diagonal = Math.hypot(width.toDouble(), height.toDouble()).toFloat()
            canvas.save()
            // The rotation is about the view's centre, so the tilted pattern stays centred.
            canvas.rotate(-30f, width / 2, height / 2)
            // Rows start half a diagonal above the centre and end half a diagonal below it.
            var y = (height - diagonal) / 2
            var row = 0
            while (y < (height + diagonal) / 2) {
                // Every other row is shifted by half a step.
                var x = (width - diagonal) / 2 - (row % 2) * stepX / 2
                while (x < (width + diagonal) / 2) {
                    canvas.drawText(text, x, y, paint)
                    x += stepX
                }
                y += stepY
                row++
            }
            // Restoring the canvas undoes the rotation for anything drawn after this.
            canvas.restore()
        }

        override fun setAlpha(alpha: Int) {
            // This replaces the 0x40 alpha that init set.
            paint.alpha = alpha
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            paint.colorFilter = colorFilter
        }

        @Deprecated("Deprecated in Java")
        override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
    }
}
