package com.melmera.hfdsj.utils

import android.app.Activity
import android.text.TextPaint
import android.text.style.ClickableSpan
import androidx.core.content.ContextCompat
import com.melmera.hfdsj.R

/**
 * A tappable agreement link inside dialog text: theme colour, no underline. Subclasses give
 * onClick.
 */
abstract class MyClickText(private val context: Activity) : ClickableSpan() {

    override fun updateDrawState(ds: TextPaint) {
        // super applies the default link colour and underline. The two lines after it must come
        // later to override them.
        super.updateDrawState(ds)
        ds.color = ContextCompat.getColor(context, R.color.app_theme_bg)
        ds.isUnderlineText = false
    }
}
