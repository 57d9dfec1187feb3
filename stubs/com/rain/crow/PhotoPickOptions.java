// Stand-in for the crow photo picker's app-wide options.
package com.rain.crow;

public class PhotoPickOptions {
    public String filePath;
    public String imagePath;
    public String photoPickAuthority;
    public int backIcon;
    public int photoPickThemeColor;
}
