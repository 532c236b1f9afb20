/*
 * Extends BaseContactDto with a description, two website strings, a sort position and a list of
 * ContactExtra entries. It is parceled in layers: the base class writes its fields first, then
 * this class appends its own scalars and the extras array. The Parcel constructor reads the same
 * sequence after super(in). The extras list is created lazily, so the getter and parceling never
 * see null.
 */
package net.cytenix.minjus.model.dto.info;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import net.cytenix.minjus.model.dto.BaseContactDto;

public class InfoContactDto extends BaseContactDto implements Parcelable {

    private String description;
    private String website1;
    private String website2;
    /**
     * Sort key used by InfoContactsDto.sort, which orders contacts ascending by this value. It is
     * parceled but has no default beyond 0.
     */
    private int position;

    private ArrayList<ContactExtra> extras;

    public InfoContactDto() {
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getWebsite1() {
        return website1;
    }

    public void setWebsite1(String website1) {
        this.website1 = website1;
    }

    public String getWebsite2() {
        return website2;
    }

    public void setWebsite2(String website2) {
        this.website2 = website2;
    }

    public void setExtras(ArrayList<ContactExtra> _extras){
        extras = _extras;
    }

    /**
     * Creates an empty list on first access, so a null set through setExtras also ends up as an
     * empty list here. Parceling and the Parcel constructor both rely on this.
     */
    public ArrayList<ContactExtra> getExtras(){
        if(extras == null)
            extras = new ArrayList<>();
        return this.extras;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base class fields go first, and super(in) in the Parcel constructor reads them first.
        // Changing either side alone misaligns every following field.
        super.writeToParcel(dest, flags);
        dest.writeString(this.description);
        dest.writeString(this.website1);
        dest.writeString(this.website2);
        dest.writeInt(this.position);

        // The list is copied into a typed array because writeArray writes each element with its
        // class name, which lets readArray rebuild ContactExtra objects on the other side.
        ContactExtra[] extraArray = new ContactExtra[getExtras().size()];
        getExtras().toArray(extraArray);
        dest.writeArray(extraArray);
    }

    protected InfoContactDto(Parcel in) {
        super(in);
        this.description = in.readString();
        this.website1 = in.readString();
        this.website2 = in.readString();
        this.position = in.readInt();
        // The ContactExtra class loader lets readArray resolve the element class and its CREATOR.
        // Elements are appended to the lazily created list in their written order.
        Object[] extrasArray = in.readArray(ContactExtra.class.getClassLoader());
        for (int i = 0; i < extrasArray.length; i++) {
            getExtras().add((ContactExtra) extrasArray[i]);
        }
    }

    public static final Parcelable.Creator<InfoContactDto> CREATOR = new Parcelable.Creator<InfoContactDto>() {
        @Override
        public InfoContactDto createFromParcel(Parcel source) {
            return new InfoContactDto(source);
        }

        @Override
        public InfoContactDto[] newArray(int size) {
            return new InfoContactDto[size];
        }
    };

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
