/*
 * Forms the root of the contact tree, holding the category list, which in turn holds cities and
 * contacts. sort walks all three levels. Parceling writes the categories as one array whose
 * elements carry their own cities and contacts, so a single Intent extra can carry the whole tree.
 */
package net.cytenix.minjus.model.dto.contact;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactsDto implements Parcelable {

    public static final String INTENT_ID = ContactsDto.class.getCanonicalName();

    private List<ContactCategoryDto> categoryList;

    public ContactsDto() {
    }

    /**
     * Lazy creation keeps the root list from being null, and the Parcel constructor relies on this
     * when it appends categories.
     */
    public List<ContactCategoryDto> getCategoryList() {
        if (categoryList == null) categoryList = new ArrayList<>();
        return categoryList;
    }

    public void setCategoryList(List<ContactCategoryDto> categoryList) {
        this.categoryList = categoryList;
    }

    /**
     * Sorts the whole tree: categories, then the cities of each, then the contacts of each city.
     */
    public void sort() {
        Collections.sort(getCategoryList());
        for (ContactCategoryDto cat : getCategoryList()) {
            cat.sort();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the category array is written, because the root holds no other state.
        ContactCategoryDto[] categoriesArray = new ContactCategoryDto[getCategoryList().size()];
        getCategoryList().toArray(categoriesArray);
        dest.writeArray(categoriesArray);
    }

    protected ContactsDto(Parcel in) {
        // Each element is cast back to ContactCategoryDto, whose Parcel constructor rebuilds its
        // cities and contacts.
        Object[] categoriesArray = in.readArray(ContactCategoryDto.class.getClassLoader());
        for (int i = 0; i < categoriesArray.length; i++) {
            getCategoryList().add((ContactCategoryDto) categoriesArray[i]);
        }
    }

    public static final Parcelable.Creator<ContactsDto> CREATOR = new Parcelable.Creator<ContactsDto>() {
        @Override
        public ContactsDto createFromParcel(Parcel source) {
            return new ContactsDto(source);
        }

        @Override
        public ContactsDto[] newArray(int size) {
            return new ContactsDto[size];
        }
    };

}
