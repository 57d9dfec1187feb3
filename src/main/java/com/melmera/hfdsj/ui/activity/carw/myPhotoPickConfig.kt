/*
 * Collects picker options into one PhotoPickConfig through chained setters, then passes that
 * config to PhotoPickActivity.start with the builder's activity. Each setter writes one config
 * field and returns the builder, so the calls can run in any order. Only build() launches
 * anything, and fields that are never set keep whatever PhotoPickConfig starts with.
 */
package com.melmera.hfdsj.ui.activity.carw

import android.app.Activity
import com.rain.crow.ImageLoader
import com.rain.crow.PhotoPickActivity
import com.rain.crow.PhotoSelectCallback
import com.rain.crow.controller.PhotoPickConfig

/**
 * Photo picker settings; build() opens the picker and the picked photos reach the callback.
 */
class myPhotoPickConfig {

    class Builder(private val activity: Activity) {
        /**
         * Each builder has one config, so calling build() twice starts the picker twice with the
         * same object.
         */
        private val config = PhotoPickConfig()

        fun imageLoader(imageLoader: ImageLoader) = apply { config.imageLoader = imageLoader }

        fun spanCount(spanCount: Int) = apply { config.spanCount = spanCount }

        fun pickMode(pickMode: Int) = apply { config.pickMode = pickMode }

        fun maxPickSize(maxPickSize: Int) = apply { config.maxPickSize = maxPickSize }

        fun setMimeType(mimeType: Int) = apply { config.mimeType = mimeType }

        fun showCamera(showCamera: Boolean) = apply { config.showCamera = showCamera }

        fun clipCircle(clipCircle: Boolean) = apply { config.clipCircle = clipCircle }

        fun showOriginal(showOriginal: Boolean) = apply { config.showOriginal = showOriginal }

        fun startCompression(startCompression: Boolean) = apply { config.startCompression = startCompression }

        fun setCallback(callback: PhotoSelectCallback) = apply { config.callback = callback }

        fun build() {
            PhotoPickActivity.start(activity, config)
        }
    }
}
