package net.cytenix.minjus.model.dto.contact;

import android.os.Parcel;
import android.os.Parcelable;

import net.cytenix.minjus.model.dto.BaseContactDto;

/**
 * A contact of the contacts list, with the address of its contact page.
 */
public class ContactDto extends BaseContactDto {

    private String contactUrl;

    public ContactDto() {
    }

    public String getContactUrl() {
        return contactUrl;
    }

    public void setContactUrl(String contactUrl) {
        this.contactUrl = contactUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.contactUrl);
    }

    protected ContactDto(Parcel in) {
        super(in);
        this.contactUrl = in.readString();
    }

    /**
     * Declared here so that a parcel gives back a ContactDto, not the inherited BaseContactDto.
     */
    public static final Parcelable.Creator<ContactDto> CREATOR = new Parcelable.Creator<ContactDto>() {
        @Override
        public ContactDto createFromParcel(Parcel source) {
            return new ContactDto(source);
        }

        @Override
        public ContactDto[] newArray(int size) {
            return new ContactDto[size];
        }
    };
}
