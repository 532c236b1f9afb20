/*
 * Wraps a list of CampaignDto with index access and a size, and creates the list lazily so both
 * work before anything is set. writeToParcel writes the list as one array with each element's
 * class name. The Parcel constructor reads that array and appends each campaign in order.
 */
package net.cytenix.minjus.model.dto.news;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class CampaignsDto implements Parcelable {

    public static final String INTENT_ID = CampaignsDto.class.getCanonicalName();

    private List<CampaignDto> campaignList;

    public CampaignsDto() {
    }

    /**
     * List of {@link CampaignDto} objects
     */
    public List<CampaignDto> getCampaignList() {
        if (campaignList == null)
            campaignList = new ArrayList<>();
        return campaignList;
    }

    public void setCampaignList(List<CampaignDto> campaignList) {
        this.campaignList = campaignList;
    }

    /**
     * Return the size of the local {@link #campaignList}
     */
    public int size() {
        return getCampaignList().size();
    }


    /**
     * Return the {@link CampaignDto} object from the given position
     */
    public CampaignDto get(int position) {
        // Delegates to List.get, so an index outside 0 to size() - 1 throws
        // IndexOutOfBoundsException.
        return getCampaignList().get(position);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The list is copied into a typed array for writeArray, which stores each element with its
        // class name.
        CampaignDto[] campaignsArray = new CampaignDto[getCampaignList().size()];
        getCampaignList().toArray(campaignsArray);
        dest.writeArray(campaignsArray);
    }

    protected CampaignsDto(Parcel in) {
        // Reads with the CampaignDto class loader so each element can be rebuilt through
        // CampaignDto's CREATOR.
        Object[] campaignsArray = in.readArray(CampaignDto.class.getClassLoader());
        for (int i = 0; i < campaignsArray.length; i++) {
            getCampaignList().add((CampaignDto) campaignsArray[i]);

        }
    }

    public static final Parcelable.Creator<CampaignsDto> CREATOR = new Parcelable.Creator<CampaignsDto>() {
        @Override
        public CampaignsDto createFromParcel(Parcel source) {
            return new CampaignsDto(source);
        }

        @Override
        public CampaignsDto[] newArray(int size) {
            return new CampaignsDto[size];
        }
    };
}
