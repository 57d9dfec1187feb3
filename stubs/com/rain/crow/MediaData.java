// Stand-in for the crow photo picker's picked item.
package com.rain.crow;

public class MediaData {
    private final String originalPath;

    public MediaData(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    /** The stand-in compresses nothing: this is the picked file's own path. */
    public String getCompressionPath() {
        return originalPath;
    }
}
