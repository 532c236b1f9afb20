/*
 * Stores a postal address as a street line, a post code and a city, parcels the three strings in a
 * fixed order, and renders them as a multi-line display string. getFormattedAddress skips empty
 * parts, while isValid requires all three parts to be present.
 */
package net.cytenix.minjus.model.dto.contact;

import android.os.Parcel;
import android.os.Parcelable;

public class ContactAddressDto implements Parcelable {

    private static final String NEWLINE = "\n";

    private String address;
    private String postCode;
    private String city;

    public ContactAddressDto() {
    }

    /**
     * Builds up to two lines: the street line, then the post code and city joined by ", ". For
     * example, "Main 1", "1234", "Town" gives "Main 1\n1234, Town", and with no post code it gives
     * "Main 1\nTown".
     */
    public String getFormattedAddress() {
        StringBuilder sb = new StringBuilder();
        boolean hide = true;

        if (address != null && address.length() > 0) {
            sb.append(address);
            hide = false;
        }

        // Adds a newline only when a street line exists and something follows on the second line,
        // so an address with only a street has no trailing newline.
        if (sb.length() > 0 && (postCode != null && postCode.length() > 0 || city != null && city.length() > 0)) sb.append(NEWLINE);

        if (postCode != null && postCode.length() > 0) {
            sb.append(postCode);
            hide = false;
        }

        // With neither a street nor a post code the result is empty even if a city is set, so a
        // city alone is never shown.
        if (hide) return "";

        if (city != null && city.length() > 0) {
            // If the second line has just begun, the city starts it without a comma; otherwise the
            // city follows the post code, giving "1234, Town".
            if (sb.length() <= 0 || sb.charAt(sb.length() - 1) == '\n') {
                sb.append(city);
            } else {
                sb.append(", " + city);
            }
        }
        return sb.toString();
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPostCode() {
        return postCode;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.address);
        dest.writeString(this.postCode);
        dest.writeString(this.city);
    }

    protected ContactAddressDto(Parcel in) {
        this.address = in.readString();
        this.postCode = in.readString();
        this.city = in.readString();
    }

    public static final Parcelable.Creator<ContactAddressDto> CREATOR = new Parcelable.Creator<ContactAddressDto>() {
        @Override
        public ContactAddressDto createFromParcel(Parcel source) {
            return new ContactAddressDto(source);
        }

        @Override
        public ContactAddressDto[] newArray(int size) {
            return new ContactAddressDto[size];
        }
    };

    /**
     * Empty strings count as missing, the same as null.
     */
    public boolean isValid() {
        return address != null && address.length() > 0
                && postCode != null && postCode.length() > 0
                && city != null && city.length() > 0;
    }
}
