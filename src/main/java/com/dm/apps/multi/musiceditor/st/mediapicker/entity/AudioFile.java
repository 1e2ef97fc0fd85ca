/*
 * One audio file found by the pickers: its path, title, size in bytes, duration in milliseconds and
 * whether it is selected in the multi picker. Parcelable, so lists of it travel in intent extras.
 */
package com.dm.apps.multi.musiceditor.st.mediapicker.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Every field goes into the parcel, so a file returned from a picker keeps its selected flag.
 */
public class AudioFile implements Parcelable {
    private String path;
    private String name;
    private long size;
    private long duration;
    /**
     * Set only by setSelected. The constructor leaves it false.
     */
    private boolean selected;

    public AudioFile(String path, String name, long size, long duration) {
        this.path = path;
        this.name = name;
        this.size = size;
        this.duration = duration;
    }

    /**
     * The fields must be read in the order writeToParcel writes them: path, name, size, duration,
     * then the selected byte. Changing one side alone mixes up the fields.
     */
    protected AudioFile(Parcel in) {
        path = in.readString();
        name = in.readString();
        size = in.readLong();
        duration = in.readLong();
        // Any nonzero byte reads as true. writeToParcel writes only 1 or 0.
        selected = in.readByte() != 0;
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

    public boolean isSelected() {
        return selected;
    }

    /**
     * PickMultiAudioActivity.queryFiles sets this on files that were already selected before a
     * reload.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(name);
        dest.writeLong(size);
        dest.writeLong(duration);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    /**
     * getParcelableArrayListExtra uses this to rebuild the list on the receiving side.
     */
    public static final Creator<AudioFile> CREATOR = new Creator<AudioFile>() {
        @Override
        public AudioFile createFromParcel(Parcel in) {
            return new AudioFile(in);
        }

        @Override
        public AudioFile[] newArray(int size) {
            return new AudioFile[size];
        }
    };
}
