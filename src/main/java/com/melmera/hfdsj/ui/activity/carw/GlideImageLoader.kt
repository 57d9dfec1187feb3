/*
 * Implements the picker library's ImageLoader: each thumbnail path is loaded through Glide for the
 * given context and center-cropped to fill its ImageView.
 */
package com.melmera.hfdsj.ui.activity.carw

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.rain.crow.ImageLoader

/**
 * Draws the photo picker's thumbnails with Glide.
 */
class GlideImageLoader : ImageLoader {
    override fun displayImage(context: Context, path: String, imageView: ImageView) {
        Glide.with(context).load(path).centerCrop().into(imageView)
    }
}
