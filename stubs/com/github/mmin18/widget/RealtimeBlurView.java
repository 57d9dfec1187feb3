// Stand-in for RealtimeBlurView: no blur, a frosted (translucent white) layer over what lies below.
package com.github.mmin18.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class RealtimeBlurView extends View {

    public RealtimeBlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getBackground() == null) {
            setBackgroundColor(0xB3FFFFFF);
        }
    }
}
