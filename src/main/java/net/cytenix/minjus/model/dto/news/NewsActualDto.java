/*
 * Holds a topic news block's title, date, intro and url, set once through the constructor and read
 * through getters, as there are no setters. The four strings go through a Parcel in a fixed order,
 * and CREATOR rebuilds the block from a parcel.
 */
package net.cytenix.minjus.model.dto.news;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A news block of a topic. The url may be empty.
 */
public class NewsActualDto implements Parcelable {

    private String title;
    private String date;
    private String intro;
    private String url;

    /**
     * The only public way to build a block; every field is fixed from here on.
     */
    public NewsActualDto(String title, String date, String intro, String url) {
        this.title = title;
        this.date = date;
        this.intro = intro;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getIntro() {
        return intro;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.date);
        dest.writeString(this.intro);
        dest.writeString(this.url);
    }

    /**
     * Reads title, date, intro and url in the order writeToParcel wrote them; changing the order
     * on one side only would swap fields.
     */
    protected NewsActualDto(Parcel in) {
        this.title = in.readString();
        this.date = in.readString();
        this.intro = in.readString();
        this.url = in.readString();
    }

    public static final Parcelable.Creator<NewsActualDto> CREATOR = new Parcelable.Creator<NewsActualDto>() {
        @Override
        public NewsActualDto createFromParcel(Parcel source) {
            return new NewsActualDto(source);
        }

        @Override
        public NewsActualDto[] newArray(int size) {
            return new NewsActualDto[size];
        }
    };
}
