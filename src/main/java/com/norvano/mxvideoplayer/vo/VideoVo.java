/*
 * Holds one video's fields as a Parcelable, so that lists of videos can travel in an Intent extra
 * between screens. writeToParcel writes the five string fields in a fixed order. The Parcel
 * constructor, reached through CREATOR, reads them back in that same order, so adding or
 * reordering a field means changing both together.
 */
package com.norvano.mxvideoplayer.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One video row of the MediaStore, with its duration already formatted as HH:MM:SS.
 */
public class VideoVo implements Parcelable {

    private String id;
    private String path;
    private String title;
    private String displayName;
    private String duration;

    public void setId(String id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the reads in the Parcel constructor. Since every field is a
        // String, a mismatch gives no error: swapping path and title would silently return the
        // path as the title.
        dest.writeString(id);
        dest.writeString(path);
        dest.writeString(title);
        dest.writeString(displayName);
        dest.writeString(duration);
    }

    /**
     * Android looks up this static field by name when it unparcels, for example through
     * getParcelableArrayListExtra.
     */
    public static final Parcelable.Creator<VideoVo> CREATOR = new Parcelable.Creator<VideoVo>() {

        @Override
        public VideoVo createFromParcel(Parcel source) {
            return new VideoVo(source);
        }

        @Override
        public VideoVo[] newArray(int size) {
            return new VideoVo[size];
        }
    };

    public VideoVo() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected VideoVo(Parcel in) {
        id = in.readString();
        path = in.readString();
        title = in.readString();
        displayName = in.readString();
        duration = in.readString();
    }
}
