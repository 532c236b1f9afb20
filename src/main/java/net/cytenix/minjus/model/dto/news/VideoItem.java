/*
 * Holds one campaign video's url, thumbnail and quality, filled through setters and copied through
 * a Parcel. writeToParcel and the Parcel constructor keep the order url, thumbnail, quality, and
 * CREATOR rebuilds a VideoItem from a parcel.
 */
package net.cytenix.minjus.model.dto.news;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One video of a campaign. An empty quality is the normal version, "HD" the HD one.
 */
public class VideoItem implements Parcelable {

    private String url;
    private String thumbnail;
    private String quality;

    /**
     * Creates an empty item; every field stays null until its setter runs.
     */
    public VideoItem() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        dest.writeString(this.thumbnail);
        dest.writeString(this.quality);
    }

    /**
     * Reads url, thumbnail and quality in the order writeToParcel wrote them.
     */
    protected VideoItem(Parcel in) {
        this.url = in.readString();
        this.thumbnail = in.readString();
        this.quality = in.readString();
    }

    /**
     * Android looks this field up by name when unparcelling, so it must stay public, static and
     * named CREATOR.
     */
    public static final Parcelable.Creator<VideoItem> CREATOR = new Parcelable.Creator<VideoItem>() {
        @Override
        public VideoItem createFromParcel(Parcel source) {
            return new VideoItem(source);
        }

        @Override
        public VideoItem[] newArray(int size) {
            return new VideoItem[size];
        }
    };
}
