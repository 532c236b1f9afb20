/*
 * Holds a screen's help title and body and moves them between components as a Parcelable.
 * writeToParcel and the Parcel constructor handle the two strings in the same order, and CREATOR
 * rebuilds the object.
 */
package net.cytenix.minjus.model.dto.help;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Help text of a screen. Built by Gson, so the field names are the JSON keys.
 */
public class HelpDto implements Parcelable {

    /**
     * Equals the class's full name, so this key cannot clash with keys built the same way from
     * other classes.
     */
    public static final String INTENT_ID = HelpDto.class.getCanonicalName();

    private String title;
    private String body;

    public HelpDto() {
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.body);
    }

    /**
     * Reads back in the order writeToParcel wrote: title, then body.
     */
    protected HelpDto(Parcel in) {
        this.title = in.readString();
        this.body = in.readString();
    }

    public static final Parcelable.Creator<HelpDto> CREATOR = new Parcelable.Creator<HelpDto>() {
        @Override
        public HelpDto createFromParcel(Parcel source) {
            return new HelpDto(source);
        }

        @Override
        public HelpDto[] newArray(int size) {
            return new HelpDto[size];
        }
    };
}
