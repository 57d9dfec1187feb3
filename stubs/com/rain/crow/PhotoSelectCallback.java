// Stand-in for the crow photo picker's selection callback.
package com.rain.crow;

import java.util.ArrayList;

public interface PhotoSelectCallback {
    void selectResult(ArrayList<MediaData> photos);
}
