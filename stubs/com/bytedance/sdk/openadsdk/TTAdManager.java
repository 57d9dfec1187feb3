// Stand-in for Pangle's TTAdManager: makes the loaders the screens request ads from.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TTAdManager {

    /** Error code for "no ad to fill the slot". */
    private static final int NO_AD = -1;

    TTAdManager() {
    }

    /** The loader has no ad to give: each request is answered with onError on the main thread. */
    public TTAdNative createAdNative(Context context) {
        // Timeout ignored, so onTimeout never fires, unlike Pangle.
        return (adSlot, listener, timeout) -> new Handler(Looper.getMainLooper()).post(() ->
                listener.onError(NO_AD, "no ad for code id " + adSlot.getCodeId()));
    }
}
