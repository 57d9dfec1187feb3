// Stand-in for the crow photo picker's settings for one pick.
package com.rain.crow.controller;

import com.rain.crow.ImageLoader;
import com.rain.crow.PhotoSelectCallback;

public class PhotoPickConfig {
    public static final int GRID_SPAN_COUNT = 3;
    public static final int MODE_PICK_MORE = 1;

    public ImageLoader imageLoader;
    public int spanCount = GRID_SPAN_COUNT;
    public int pickMode = MODE_PICK_MORE;
    public int maxPickSize = 9;
    public int mimeType;
    public boolean showCamera;
    public boolean clipCircle;
    public boolean showOriginal;
    public boolean startCompression;
    public PhotoSelectCallback callback;
}
