/*
 * One video file found by the video picker: its path, title, size in bytes and duration in
 * milliseconds. Parcelable, so lists of it travel in intent extras.
 */
package com.dm.apps.multi.musiceditor.st.mediapicker.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Unlike AudioFile, it has no selected flag, because the video picker returns on the first tap.
 */
public class VideoFile implements Parcelable {
    private String path;
    private String name;
    private long size;
    private long duration;

    public VideoFile(String path, String name, long size, long duration) {
        this.path = path;
        this.name = name;
        this.size = size;
        this.duration = duration;
    }

    /**
     * The fields must be read in the order writeToParcel writes them: path, name, size, then
     * duration. Changing one side alone mixes up the fields.
     */
    protected VideoFile(Parcel in) {
        path = in.readString();
        name = in.readString();
        size = in.readLong();
        duration = in.readLong();
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public long getDuration() {
        return duration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the Parcel constructor above.
        dest.writeString(path);
        dest.writeString(name);
        dest.writeLong(size);
        dest.writeLong(duration);
    }

    /**
     * getParcelableArrayListExtra uses this to rebuild the list on the receiving side.
     */
    public static final Creator<VideoFile> CREATOR = new Creator<VideoFile>() {
        @Override
        public VideoFile createFromParcel(Parcel in) {
            return new VideoFile(in);
        }

        @Override
        public VideoFile[] newArray(int size) {
            return new VideoFile[size];
        }
    };
}
