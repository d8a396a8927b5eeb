/*
 * A plain mutable holder for one landing-screen entry. Setters store values unchecked and getters
 * return them as stored; path and type are write-only here.
 */
package com.velsatec.wac.Model;

/**
 * One entry of the media folder as the landing screen lists it.
 */
public class FileDetail {
    private String folderName;
    private String path;
    private int image;
    private int type;
    /**
     * Stays 0 unless set, which the landing tests expect for a plain file and for a folder with
     * nothing counted.
     */
    private int childCount;
    /**
     * Size held as already formatted text, such as "150 bytes", not as a byte count.
     */
    private String childSize;

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getChildCount() {
        return childCount;
    }

    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }

    public String getChildSize() {
        return childSize;
    }

    public void setChildSize(String childSize) {
        this.childSize = childSize;
    }
}
