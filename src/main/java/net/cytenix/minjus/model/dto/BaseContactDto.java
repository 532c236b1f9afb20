/*
 * Holds one contact's details (id, visit and mail addresses, phone, fax, email, coordinates and
 * opening times) and moves them between Android components as a Parcelable. writeToParcel and the
 * Parcel constructor must list the fields in the same order, and the two addresses nest through
 * ContactAddressDto's own parceling. Coordinates arrive as text and are stored as doubles, and
 * contacts are ordered by their id string.
 */
package net.cytenix.minjus.model.dto;

import android.os.Parcel;
import android.os.Parcelable;

import net.cytenix.minjus.model.dto.contact.ContactAddressDto;
import net.cytenix.minjus.model.dto.contact.ContactListItem;

public class BaseContactDto extends ContactListItem implements Parcelable, Comparable<BaseContactDto> {

    /**
     * Key for passing this object in an Intent extra, built from the class's canonical name.
     */
    public static final String INTENT_ID = BaseContactDto.class.getCanonicalName();

    public static final Parcelable.Creator<BaseContactDto> CREATOR = new Parcelable.Creator<BaseContactDto>() {

        @Override
        public BaseContactDto createFromParcel(Parcel in) {
            return new BaseContactDto(in);
        }

        @Override
        public BaseContactDto[] newArray(int size) {
            return new BaseContactDto[size];
        }
    };

    protected String contactId;

    protected ContactAddressDto visitAddress;

    protected ContactAddressDto mailAddress;

    protected String phone;

    protected String fax;

    protected String email;

    protected double latitude;

    protected double longitude;

    protected String openingTimes;


    public BaseContactDto() {
    }

    public String getContactId() {
        return contactId;
    }

    /**
     * The name reported to ContactListItem is the contact id itself, so the id also serves as the
     * label.
     */
    @Override
    public String getName() {
        return getContactId();
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public ContactAddressDto getVisitAddress() {
        return visitAddress;
    }

    public void setVisitAddress(ContactAddressDto visitAddress) {
        this.visitAddress = visitAddress;
    }

    public ContactAddressDto getMailAddress() {
        return mailAddress;
    }

    public void setMailAddress(ContactAddressDto mailAddress) {
        this.mailAddress = mailAddress;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public double getLatitude() {
        return latitude;
    }

    /**
     * Parses the text form: "52.37" stores 52.37, while text that is not a number, such as "abc",
     * stores 0.0. The getter returns the parsed double, not the original string.
     */
    public void setLatitude(String latitude) {
        try {
            this.latitude = Double.valueOf(latitude);
        } catch (NumberFormatException nfe) {
            this.latitude = 0;
        }
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Follows the same parsing rule as setLatitude, so unparsable text stores 0.0.
     */
    public void setLongitude(String longitude) {
        try {
            this.longitude = Double.valueOf(longitude);
        } catch (NumberFormatException nfe) {
            this.longitude = 0;
        }
    }

    public String getOpeningTimes() {
        return openingTimes;
    }

    public void setOpeningTimes(String openingTimes) {
        this.openingTimes = openingTimes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This field order is the wire format, and the Parcel constructor reads in exactly this
        // order; swapping any two lines would put values into the wrong fields.
        dest.writeString(this.contactId);
        dest.writeParcelable(this.visitAddress, 0);
        dest.writeParcelable(this.mailAddress, 0);
        dest.writeString(this.phone);
        dest.writeString(this.fax);
        dest.writeString(this.email);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeString(this.openingTimes);
    }

    protected BaseContactDto(Parcel in) {
        this.contactId = in.readString();
        // Uses ContactAddressDto's class loader so the nested Parcelable can be recreated.
        this.visitAddress = in.readParcelable(ContactAddressDto.class.getClassLoader());
        this.mailAddress = in.readParcelable(ContactAddressDto.class.getClassLoader());
        this.phone = in.readString();
        this.fax = in.readString();
        this.email = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.openingTimes = in.readString();
    }

    @Override
    public int compareTo(BaseContactDto another) {
        // Compares ids character by character by char code, and the first differing char decides
        // with -1 or +1, so "B7" comes before "a1". If one id is a prefix of the other, the length
        // difference decides, so "AB" against "ABC" gives -1. Both ids must be non-null.
        for (int counter = 0; counter < Math.min(this.contactId.length(), another.contactId.length()); counter++) {
            char me = this.contactId.charAt(counter);
            char other = another.contactId.charAt(counter);
            if (me < other) return -1;
            if (me > other) return +1;
        }
        return this.contactId.length() - another.contactId.length();
    }
}
