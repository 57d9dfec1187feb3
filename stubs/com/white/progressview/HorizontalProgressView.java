// Stand-in for ProgressView's HorizontalProgressView: a horizontal ProgressBar from 0 to 100.
package com.white.progressview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class HorizontalProgressView extends ProgressBar {

    public HorizontalProgressView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}
