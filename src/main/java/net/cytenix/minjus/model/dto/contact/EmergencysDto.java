/*
 * Holds the emergency entries as one list, offering index access and size that delegate to it,
 * title sorting, and parceling as a single array. Every method goes through the lazy getter, so
 * the list exists before any read or append.
 */
package net.cytenix.minjus.model.dto.contact;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EmergencysDto implements Parcelable {

    public static final String INTENT_ID = ContactsDto.class.getCanonicalName();

    private List<ContactEmergencyDto> emergencyList;

    public EmergencysDto() {}

    public List<ContactEmergencyDto> getEmergenciesList() {
        if (emergencyList == null) emergencyList = new ArrayList<>();
        return emergencyList;
    }

    public void setEmergenciesList(List<ContactEmergencyDto> emergencyList) {
        this.emergencyList = emergencyList;
    }

    /**
     * Returns the entry at the given position in the current order, which is title order after
     * sort; the position must be within size().
     */
    public ContactEmergencyDto get(int position) {
        return getEmergenciesList().get(position);
    }

    public int size() {
        return getEmergenciesList().size();
    }

    /**
     * Sorts by title.
     */
    public void sort() {
        Collections.sort(getEmergenciesList());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Copies the list into an array so writeArray can write each entry as a Parcelable.
        ContactEmergencyDto[] emergenciesArray = new ContactEmergencyDto[getEmergenciesList().size()];
        getEmergenciesList().toArray(emergenciesArray);
        dest.writeArray(emergenciesArray);
    }

    protected EmergencysDto(Parcel in) {
        // Reads with ContactEmergencyDto's class loader, then appends each cast element, keeping
        // the order in which they were written.
        Object[] emergenciesArray = in.readArray(ContactEmergencyDto.class.getClassLoader());
        for (int i = 0; i < emergenciesArray.length; i++) {
            getEmergenciesList().add((ContactEmergencyDto) emergenciesArray[i]);
        }
    }

    public static final Parcelable.Creator<EmergencysDto> CREATOR = new Parcelable.Creator<EmergencysDto>() {
        @Override
        public EmergencysDto createFromParcel(Parcel source) {
            return new EmergencysDto(source);
        }

        @Override
        public EmergencysDto[] newArray(int size) {
            return new EmergencysDto[size];
        }
    };
}
