/*
 * Holds one emergency entry made of a title, url and description, parceled as three strings in
 * that order and ordered by title. Unlike the contact tree types it has no parent class, and
 * EmergencysDto keeps a sortable list of these entries.
 */
package net.cytenix.minjus.model.dto.contact;

import android.os.Parcel;
import android.os.Parcelable;

public class ContactEmergencyDto implements Parcelable, Comparable<ContactEmergencyDto> {

    public static final String INTENT_ID = ContactEmergencyDto.class.getCanonicalName();

    private String title;
    private String url;
    private String description;

    public ContactEmergencyDto() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(final String _title) {
        this.title = _title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(final String _url) {
        this.url = _url;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(final String _desc) {
        this.description = _desc;
    }

    @Override
    public int compareTo(final ContactEmergencyDto another) {
        // Orders titles by char code, with the first difference deciding -1 or +1; otherwise the
        // shorter title comes first, so "Fire" against "Fire brigade" returns 4 - 12 = -8. Titles
        // must be non-null for sorting.
        for (int counter = 0; counter < Math.min(this.title.length(), another.title.length()); counter++) {
            char me = this.title.charAt(counter);
            char other = another.title.charAt(counter);
            if (me < other) return -1;
            if (me > other) return +1;
        }
        return this.title.length() - another.title.length();
    }

    @Override
    public String toString() {
        // Shows only the title and url, leaving out the description.
        return "title:" + title + " url:" + url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads these three strings back in this same order.
        dest.writeString(this.title);
        dest.writeString(this.url);
        dest.writeString(this.description);
    }

    protected ContactEmergencyDto(Parcel in) {
        this.title = in.readString();
        this.url = in.readString();
        this.description = in.readString();
    }

    public static final Parcelable.Creator<ContactEmergencyDto> CREATOR = new Parcelable.Creator<ContactEmergencyDto>() {
        @Override
        public ContactEmergencyDto createFromParcel(Parcel source) {
            return new ContactEmergencyDto(source);
        }

        @Override
        public ContactEmergencyDto[] newArray(int size) {
            return new ContactEmergencyDto[size];
        }
    };
}
