/*
 * A plain mutable holder for one listed file. Each setter stores its argument as given and each
 * getter returns it, with no checks or copies. Type and drawable can be written here but not read
 * back.
 */
package com.velsatec.wac.Model;

/**
 * One file of a media folder as the detail screen lists it.
 */
public class ChildFiles {
    private String fileName;
    private String filePath;
    private String type;
    private int drawable;
    private long lastModified;
    /**
     * Selection flag. It is false until set, so a newly built entry starts unselected.
     */
    private boolean checked;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDrawable(int drawable) {
        this.drawable = drawable;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
