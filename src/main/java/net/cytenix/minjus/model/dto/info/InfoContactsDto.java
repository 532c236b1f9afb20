/*
 * Wraps an ordered list of InfoContactDto with index access, a size, and a sort that orders
 * contacts ascending by their position value. The list is created lazily, so every accessor works
 * on an empty list before anything is set. Parceling writes the list as a single array of
 * contacts, and the Parcel constructor appends the contacts back in the same order.
 */
package net.cytenix.minjus.model.dto.info;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class InfoContactsDto implements Parcelable {

    public static final String INTENT_ID = InfoContactsDto.class.getCanonicalName();

    private List<InfoContactDto> contactList;

    public InfoContactsDto() {

    }

    /**
     * Delegates to List.get, so an index outside 0 to size() - 1 throws IndexOutOfBoundsException.
     */
    public InfoContactDto get(int position) {
        return getContactList().get(position);
    }

    public int size() {
        return getContactList().size();
    }

    public List<InfoContactDto> getContactList() {
        if (contactList == null)
            contactList = new ArrayList<>();
        return contactList;
    }

    public void setContactList(List<InfoContactDto> contactList) {
        this.contactList = contactList;
    }

    /**
     * Sorts ascending by position, e.g. positions 3 and 1 give 3 - 1 = 2, so 1 comes first.
     */
    public void sort() {
        // Collections.sort is stable, so contacts with equal positions keep their current relative
        // order.
        Collections.sort(getContactList(), new Comparator<InfoContactDto>() {
            @Override
            public int compare(InfoContactDto lhs, InfoContactDto rhs) {
                return lhs.getPosition() - rhs.getPosition();
            }
        });
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each contact is written with its class name through writeArray, so the reader can find
        // InfoContactDto's CREATOR.
        InfoContactDto[] contactArray = new InfoContactDto[getContactList().size()];
        getContactList().toArray(contactArray);
        dest.writeArray(contactArray);
    }

    protected InfoContactsDto(Parcel in) {
        // Reads with the InfoContactDto class loader and appends each element to the list created
        // by getContactList().
        Object[] contactArray = in.readArray(InfoContactDto.class.getClassLoader());
        for (int i = 0; i < contactArray.length; i++) {
            getContactList().add((InfoContactDto) contactArray[i]);
        }
    }

    public static final Parcelable.Creator<InfoContactsDto> CREATOR = new Parcelable.Creator<InfoContactsDto>() {
        @Override
        public InfoContactsDto createFromParcel(Parcel source) {
            return new InfoContactsDto(source);
        }

        @Override
        public InfoContactsDto[] newArray(int size) {
            return new InfoContactsDto[size];
        }
    };
}
