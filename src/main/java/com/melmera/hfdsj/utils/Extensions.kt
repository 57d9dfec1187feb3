package com.melmera.hfdsj.utils

import android.content.Context
import android.view.View
import android.widget.Toast

/**
 * Sets the view's click handler; the handler gets the view with its own type. The receiver may
 * come straight from findViewById, which is nullable to Kotlin here; a missing view throws, as it
 * would through a platform type.
 */
fun <T : View> T?.click(block: (T) -> Unit) {
    // A null receiver throws NullPointerException here, when the listener is set, not later on a
    // tap.
    val view: T = this!!
    view.setOnClickListener { block(view) }
}

/**
 * The JvmName is required because on the JVM the extension above also compiles to click(View,
 * Function1).
 */
@JvmName("clickView")
fun <T : View> click(view: T?, block: (T) -> Unit) {
    view.click(block)
}

fun toast(context: Context, msg: String) {
    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
}

/**
 * The JvmName is required because this extension and toast(Context, String) above would otherwise
 * have the same JVM signature.
 */
@JvmName("toastExt")
fun Context.toast(msg: String) {
    toast(this, msg)
}

/**
 * False for null; for text also false when empty or the literal "null".
 */
fun isNotNull(value: Any?): Boolean = when (value) {
    // Only text gets the empty and "null" checks. Any other object, even an empty list, counts as
    // present.
    null -> false
    is CharSequence -> value.isNotEmpty() && value.toString() != "null"
    else -> true
}

@JvmName("isNotNullExt")
fun Any?.isNotNull(): Boolean = isNotNull(this)
