// Stand-in for the crow photo picker's entry point: keeps the app context and options.
package com.rain.crow;

import android.content.Context;
import android.widget.Toast;

public class PhotoPick {
    private static Context appContext;
    private static PhotoPickOptions options;

    public static void init(Context context, PhotoPickOptions pickOptions) {
        appContext = context.getApplicationContext();
        options = pickOptions != null ? pickOptions : new PhotoPickOptions();
    }

    public static PhotoPickOptions getOptions() {
        return options;
    }

    public static void toast(String text) {
        Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
    }
}
