/*
 * Holds a news source's id and name and copies them through a Parcel, writing and reading id
 * before name so the two strings land back in their own fields. CREATOR rebuilds the object from a
 * parcel.
 */
package net.cytenix.minjus.model.dto.news;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A news source that can be switched off in the news filters.
 */
public class NewSourceDto implements Parcelable {

    private String id;
    private String name;

    public NewSourceDto() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
    }

    /**
     * Order must match writeToParcel: id first, then name.
     */
    protected NewSourceDto(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
    }

    /**
     * Must be public, static and named CREATOR for Android to unparcel this class.
     */
    public static final Parcelable.Creator<NewSourceDto> CREATOR = new Parcelable.Creator<NewSourceDto>() {
        @Override
        public NewSourceDto createFromParcel(Parcel source) {
            return new NewSourceDto(source);
        }

        @Override
        public NewSourceDto[] newArray(int size) {
            return new NewSourceDto[size];
        }
    };
}
