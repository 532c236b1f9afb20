/*
 * Describes a topic link button by its position, label, url and info text, fixed at construction
 * and copied through a Parcel. The int position is written first, then the three strings, and the
 * Parcel constructor reads them back in that same order.
 */
package net.cytenix.minjus.model.dto.news;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A link button of a topic, with optional info text.
 */
public class NewsButtonDto implements Parcelable {

    private int position;
    private String label;
    private String url;
    private String info;

    public NewsButtonDto(int position, String label, String url, String info) {
        this.position = position;
        this.label = label;
        this.url = url;
        this.info = info;
    }

    public String getLabel() {
        return label;
    }

    public String getUrl() {
        return url;
    }

    public String getInfo() {
        return info;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The int goes first; reading it at any other point would misread the strings that follow.
        dest.writeInt(this.position);
        dest.writeString(this.label);
        dest.writeString(this.url);
        dest.writeString(this.info);
    }

    /**
     * Mirrors writeToParcel: readInt for position, then label, url and info as strings.
     */
    protected NewsButtonDto(Parcel in) {
        this.position = in.readInt();
        this.label = in.readString();
        this.url = in.readString();
        this.info = in.readString();
    }

    public static final Parcelable.Creator<NewsButtonDto> CREATOR = new Parcelable.Creator<NewsButtonDto>() {
        @Override
        public NewsButtonDto createFromParcel(Parcel source) {
            return new NewsButtonDto(source);
        }

        @Override
        public NewsButtonDto[] newArray(int size) {
            return new NewsButtonDto[size];
        }
    };
}
