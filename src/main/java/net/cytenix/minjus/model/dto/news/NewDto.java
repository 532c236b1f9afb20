/*
 * Models one news item with its id, title, source, date and timestamp, builds its article address
 * from the id, and copies the five strings through a Parcel. Because equals and hashCode look only
 * at the id, collections treat two items with the same id as one, whatever their other fields
 * hold. The selected flag is left out of the parcel, so an unparcelled item starts unselected.
 */
package net.cytenix.minjus.model.dto.news;

import android.os.Parcel;
import android.os.Parcelable;

import net.cytenix.minjus.io.comm.api.ApiConstants;

/**
 * One news item. Items are equal when their ids are; the selected flag is screen state only.
 */
public class NewDto implements Parcelable {

    private String id;
    private String title;
    private String source;
    private String date;
    private String timestamp;

    private boolean selected;

    public NewDto() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * The article page of this item.
     */
    public String getUrl() {
        // With id "42" this gives ApiConstants.NEWS_URL followed by "/view?id=42".
        return ApiConstants.NEWS_URL + "/view?id=" + id;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NewDto)) return false;
        NewDto other = (NewDto) o;
        // Two items whose ids are both null also count as equal.
        return id != null ? id.equals(other.id) : other.id == null;
    }

    @Override
    public int hashCode() {
        // Uses the same id as equals, so equal items hash alike; a null id hashes to 0.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "NewDto{id=" + id + ", title=" + title + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.source);
        dest.writeString(this.date);
        dest.writeString(this.timestamp);
    }

    /**
     * Reads the five strings in the order writeToParcel wrote them; selected keeps its default
     * false.
     */
    protected NewDto(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.source = in.readString();
        this.date = in.readString();
        this.timestamp = in.readString();
    }

    public static final Parcelable.Creator<NewDto> CREATOR = new Parcelable.Creator<NewDto>() {
        @Override
        public NewDto createFromParcel(Parcel source) {
            return new NewDto(source);
        }

        @Override
        public NewDto[] newArray(int size) {
            return new NewDto[size];
        }
    };
}
