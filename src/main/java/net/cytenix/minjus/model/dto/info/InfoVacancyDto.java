/*
 * Carries a vacancy's code and name, settable by the caller and copied through a Parcel.
 * writeToParcel and the Parcel constructor use the same field order, and CREATOR turns a parcel
 * back into an InfoVacancyDto.
 */
package net.cytenix.minjus.model.dto.info;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A vacancy; its code names its page.
 */
public class InfoVacancyDto implements Parcelable {

    private String code;
    private String name;

    public InfoVacancyDto() {
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.code);
        dest.writeString(this.name);
    }

    /**
     * Must read code before name, mirroring writeToParcel; swapping either side alone would mix up
     * the two strings.
     */
    protected InfoVacancyDto(Parcel in) {
        this.code = in.readString();
        this.name = in.readString();
    }

    /**
     * Android finds this field by its name when unparcelling, so it must stay public, static and
     * named CREATOR.
     */
    public static final Parcelable.Creator<InfoVacancyDto> CREATOR = new Parcelable.Creator<InfoVacancyDto>() {
        @Override
        public InfoVacancyDto createFromParcel(Parcel source) {
            return new InfoVacancyDto(source);
        }

        @Override
        public InfoVacancyDto[] newArray(int size) {
            return new InfoVacancyDto[size];
        }
    };
}
