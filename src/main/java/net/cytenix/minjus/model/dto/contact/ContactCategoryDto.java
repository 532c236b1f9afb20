/*
 * Groups city entries under a category id, forming the level just below ContactsDto in a category,
 * city, contact tree. The id is its name for ContactListItem and its sort key, and sort orders the
 * tree beneath it. The Parcelable code writes the id and then the cities as an array, so the whole
 * subtree travels with it.
 */
package net.cytenix.minjus.model.dto.contact;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactCategoryDto extends ContactListItem implements Parcelable, Comparable<ContactCategoryDto> {

    public static final String INTENT_ID = ContactCategoryDto.class.getCanonicalName();
    private String id;

    private List<ContactCityDto> citiesList;

    public ContactCategoryDto() {
    }

    /**
     * Creates the list lazily, so callers and the Parcel constructor can always add to it; after
     * setCitiesList(null), the next call yields a fresh empty list.
     */
    public List<ContactCityDto> getCitiesList() {
        if (citiesList == null) citiesList = new ArrayList<>();
        return citiesList;
    }

    @Override
    public String getName() {
        return getId();
    }

    public void setCitiesList(List<ContactCityDto> citiesList) {
        this.citiesList = citiesList;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Sorts the cities, then the contacts inside each city.
     */
    public void sort() {
        Collections.sort(getCitiesList());
        for (ContactCityDto city : getCitiesList()) {
            city.sort();
        }
    }

    @Override
    public int compareTo(ContactCategoryDto another) {
        // Uses the same ordering rule as the other DTOs: the first differing char decides by char
        // code, otherwise the shorter id comes first, so "A" sorts before "AB". Both ids must be
        // non-null.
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
        // Copies the list into a typed array because writeArray takes an array; each city is then
        // written as a Parcelable together with its own contacts.
        ContactCityDto[] citiesArray = new ContactCityDto[getCitiesList().size()];
        getCitiesList().toArray(citiesArray);
        dest.writeArray(citiesArray);
    }

    protected ContactCategoryDto(Parcel in) {
        this.id = in.readString();
        // Reads with ContactCityDto's class loader and appends each element through the lazy
        // getter, so an empty array leaves an empty list rather than null.
        Object[] citiesArray = in.readArray(ContactCityDto.class.getClassLoader());
        for (int i = 0; i < citiesArray.length; i++) {
            getCitiesList().add((ContactCityDto) citiesArray[i]);
        }
    }

    public static final Parcelable.Creator<ContactCategoryDto> CREATOR = new Parcelable.Creator<ContactCategoryDto>() {
        @Override
        public ContactCategoryDto createFromParcel(Parcel source) {
            return new ContactCategoryDto(source);
        }

        @Override
        public ContactCategoryDto[] newArray(int size) {
            return new ContactCategoryDto[size];
        }
    };
}
