/*
 * A folder shown in the pickers' folder list: its display name and its full path. The "All" entry
 * has a null path and stands for every file.
 */
package com.dm.apps.multi.musiceditor.st.mediapicker.entity;

public class Directory {
    private String name;
    private String path;

    public Directory(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
