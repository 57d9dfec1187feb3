package com.melmera.hfdsj.bean;

/**
 * A file found on the device; passed between screens as Gson JSON.
 */
public class FileInfo {
    /**
     * These defaults run in the constructor, so JSON missing a key keeps an empty or zero value
     * rather than null.
     */
    public String fileName = "";
    public String filePath = "";
    /**
     * fileSize is a long, so files over 2 GB fit.
     */
    public long fileSize = 0;
    public String time = "";
    public boolean isSelected = false;

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getTime() {
        return time;
    }

    public boolean isSelected() {
        return isSelected;
    }
}
