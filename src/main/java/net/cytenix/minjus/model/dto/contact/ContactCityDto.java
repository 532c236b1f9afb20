/*
 * Groups contacts under a city id, forming the middle level of the contact tree. The id serves as
 * its sort key and list name, and sort orders its contacts. The parceling code writes the id
 * followed by the contacts as an array, and the Parcel constructor reads them back in the same
 * order.
 */
package net.cytenix.minjus.model.dto.contact;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactCityDto extends ContactListItem implements Parcelable, Comparable<ContactCityDto> {

    public static final String INTENT_ID = ContactCityDto.class.getCanonicalName();
    private String id;

    private List<ContactDto> contactList;


    public ContactCityDto() {
    }

    /**
     * Creates the list lazily so adding never hits null; setContactList stores the caller's list
     * reference itself instead of a copy.
     */
    public List<ContactDto> getContactList() {
        if (contactList == null) contactList = new ArrayList<>();
        return contactList;
    }

    public void setContactList(List<ContactDto> _contactList) {
        this.contactList = _contactList;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Sorts contacts by their compareTo.
     */
    public void sort() {
        Collections.sort(getContactList());
    }

    @Override
    public int compareTo(ContactCityDto another) {
        // Orders by char code and then by length, so "Berg" comes before "Bergen" (4 - 6 = -2) and
        // uppercase comes before lowercase.
        for (int counter = 0; counter < Math.min(this.id.length(), another.id.length()); counter++) {
            char me = this.id.charAt(counter);
            char other = another.id.charAt(counter);
            if (me < other) return -1;
            if (me > other) return +1;
        }
        return this.id.length() - another.id.length();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        // writeArray needs an array, so the list is copied into one sized to match.
        ContactDto[] contactArray = new ContactDto[getContactList().size()];
        getContactList().toArray(contactArray);
        dest.writeArray(contactArray);
    }

    protected ContactCityDto(Parcel in) {
        this.id = in.readString();
        // Elements come back as Object and are cast to ContactDto, and the class loader lets the
        // nested contact Parcelables be rebuilt.
        Object[] contactArray = in.readArray(ContactDto.class.getClassLoader());
        for (int i = 0; i < contactArray.length; i++) {
            getContactList().add((ContactDto) contactArray[i]);
        }
    }

    public static final Parcelable.Creator<ContactCityDto> CREATOR = new Parcelable.Creator<ContactCityDto>() {
        @Override
        public ContactCityDto createFromParcel(Parcel source) {
            return new ContactCityDto(source);
        }

        @Override
        public ContactCityDto[] newArray(int size) {
            return new ContactCityDto[size];
        }
    };

    /**
     * Reports the city id as the name used by ContactListItem.
     */
    @Override
    public String getName() {
        return getId();
    }
}
