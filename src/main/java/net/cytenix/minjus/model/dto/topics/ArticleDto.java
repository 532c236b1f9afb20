/*
 * Holds an article's title, file and a selected flag, all settable, and copies the three through a
 * Parcel. Unlike NewDto, selection survives parcelling, so an article restored from a parcel keeps
 * its selected state.
 */
package net.cytenix.minjus.model.dto.topics;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An article or FAQ of a topic; the file names its page.
 */
public class ArticleDto implements Parcelable {

    private String title;
    private String file;
    private boolean selected;

    public ArticleDto() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.file);
        // Stores the flag as a byte, 1 for true and 0 for false, read back after title and file.
        dest.writeByte(selected ? (byte)1 : (byte)0);
    }

    protected ArticleDto(Parcel in) {
        this.title = in.readString();
        this.file = in.readString();
        // Any nonzero byte reads as selected, so the 1 written above gives true.
        this.selected = in.readByte() != 0;
    }

    public static final Parcelable.Creator<ArticleDto> CREATOR = new Parcelable.Creator<ArticleDto>() {
        @Override
        public ArticleDto createFromParcel(Parcel source) {
            return new ArticleDto(source);
        }

        @Override
        public ArticleDto[] newArray(int size) {
            return new ArticleDto[size];
        }
    };
}
