// Stand-in for the crow photo picker's image loader hook, which draws the picker's thumbnails.
package com.rain.crow;

import android.content.Context;
import android.widget.ImageView;

public interface ImageLoader {
    void displayImage(Context context, String path, ImageView imageView);
}
