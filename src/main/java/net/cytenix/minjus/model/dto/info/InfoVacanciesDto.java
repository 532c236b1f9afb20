/*
 * Groups InfoVacancyDto lists by organisation name in a HashMap, and keeps a separate ordered list
 * of organisation names for lookup by position. The HashMap has no defined iteration order, so
 * display order comes only from the name list. Both collections are created lazily by their
 * getters. The parcel holds the name list, then the map size, then each key followed by its
 * vacancy list, and the Parcel constructor reads in that order.
 */
package net.cytenix.minjus.model.dto.info;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InfoVacanciesDto implements Parcelable {

    public static final String INTENT_ID = InfoVacanciesDto.class.getCanonicalName();

    /**
     * The key is the organisation name and the value is its vacancies. Iteration order is
     * unspecified, so it cannot serve as a display order.
     */
    private HashMap<String, List<InfoVacancyDto>> organizationMap;

    /**
     * Supplies the order behind getOrganization(position). The keys of organizationMap are not
     * checked against this list.
     */
    private ArrayList<String> mOrganizations;

    public InfoVacanciesDto() {
    }

    public HashMap<String, List<InfoVacancyDto>> getOrganizationMap() {
        if(organizationMap == null) {
            organizationMap = new HashMap<>();
        }
        return organizationMap;
    }

    public void setOrganizationMap(HashMap<String, List<InfoVacancyDto>> organizationMap) {
        this.organizationMap = organizationMap;
    }

    public void setOrganizations(ArrayList<String> organizations) {
        mOrganizations = organizations;
    }
    public ArrayList<String> getOrganizations() {
        if(mOrganizations == null) {
            mOrganizations = new ArrayList<>();
        }
        return mOrganizations;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(getOrganizations());
        // The entry count comes before the entries so the constructor knows how many key and list
        // pairs to read. For example, a size of 2 means two strings, each followed by one typed
        // list.
        dest.writeInt(getOrganizationMap().size());
        for (Map.Entry<String, List<InfoVacancyDto>> entry : getOrganizationMap().entrySet()) {
            dest.writeString(entry.getKey());
            // writeTypedList writes the length and then each element's fields without a class
            // name. The reader must therefore use InfoVacancyDto.CREATOR, as the constructor does.
            dest.writeTypedList(entry.getValue());
        }
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    protected InfoVacanciesDto(Parcel in) {
        // createStringArrayList returns a new ArrayList built from the written strings.
        mOrganizations = in.createStringArrayList();
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            String organization = in.readString();
            getOrganizationMap().put(organization, in.createTypedArrayList(InfoVacancyDto.CREATOR));
        }
    }

    public static final Parcelable.Creator<InfoVacanciesDto> CREATOR = new Parcelable.Creator<InfoVacanciesDto>() {
        @Override
        public InfoVacanciesDto createFromParcel(Parcel source) {
            return new InfoVacanciesDto(source);
        }

        @Override
        public InfoVacanciesDto[] newArray(int size) {
            return new InfoVacanciesDto[size];
        }
    };

    /**
     * Reads the field directly rather than through getOrganizations(). An index outside the list
     * throws IndexOutOfBoundsException.
     */
    public String getOrganization(int position) {
        return mOrganizations.get(position);
    }
}
