/*
 * Holds two lists of social media sources, one for Twitter and one for Facebook, and carries them
 * between Android components as a Parcelable. The add methods append entries whose keys get a
 * suffix for each network. sort orders both lists by the entries' own ordering. writeToParcel
 * flattens each list into parallel key and value string lists, and the Parcel constructor rebuilds
 * the lists from them in the same order.
 */
package net.cytenix.minjus.model.dto.news;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SocialMediaSourcesDto implements Parcelable{

    public static final String INTENT_ID = SocialMediaSourcesDto.class.getCanonicalName();

    private List<SocialMediaSource> twitter;
    private List<SocialMediaSource> facebook;

    public SocialMediaSourcesDto()
    {

    }


    /**
     * The suffix TWIT is appended to the id so that Twitter keys stay distinct from Facebook keys:
     * id 42 gives the key 42TWIT.
     */
    public void addTwitterSource(String id, String name) {
        getTwitter().add(new SocialMediaSource(id + "TWIT",name));
    }

    /**
     * Keys get the suffix FB, so id 42 gives 42FB. When the name is null or contains a pipe, the
     * wsType argument is ignored and the two-argument entry is created instead.
     */
    public void addFacebookSource(String id, String name, String wsType) {
        if (name == null || name.contains("|"))
            getFacebook().add(new SocialMediaSource(id + "FB", name));
        else
            getFacebook().add(new SocialMediaSource(id + "FB",name,wsType));
    }

    /**
     * The list is created on first access, so callers and the other methods never see null, even
     * after setTwitter(null).
     */
    public List<SocialMediaSource> getTwitter() {
        if (twitter == null)
            twitter = new ArrayList<>();
        return twitter;
    }

    public List<SocialMediaSource> getFacebook() {
        if (facebook == null)
            facebook = new ArrayList<>();
        return facebook;
    }

    public void setTwitter(List<SocialMediaSource> twitter) {
        this.twitter = twitter;
    }

    public void setFacebook(List<SocialMediaSource> facebook) {
        this.facebook = facebook;
    }
    
    public void sort()
    {
        Collections.sort(getTwitter());
        Collections.sort(getFacebook());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Keys and values go into parallel lists, where index i of each list belongs to the same
        // source. The four lists are written in a fixed order, and the Parcel constructor reads
        // them back in that order.
        List<String> twitterKeysList = new ArrayList<String>();
        List<String> twitterValuesList = new ArrayList<String>();

        for (SocialMediaSource source : getTwitter()) {
            twitterKeysList.add(source.getKey());
            twitterValuesList.add(source.getValue());
        }

        List<String> facebookKeysList = new ArrayList<String>();
        List<String> facebookValuesList = new ArrayList<String>();

        for (SocialMediaSource source : getFacebook()) {
            facebookKeysList.add(source.getKey());
            facebookValuesList.add(source.getValue());
        }

        dest.writeStringList(twitterKeysList);
        dest.writeStringList(twitterValuesList);
        dest.writeStringList(facebookKeysList);
        dest.writeStringList(facebookValuesList);

    }

    public static final Parcelable.Creator<SocialMediaSourcesDto> CREATOR = new Parcelable.Creator<SocialMediaSourcesDto>() {

        public SocialMediaSourcesDto createFromParcel(Parcel in) {
            return new SocialMediaSourcesDto(in);
        }

        public SocialMediaSourcesDto[] newArray(int size) {
            return new SocialMediaSourcesDto[size];
        }
    };

    protected SocialMediaSourcesDto(Parcel in) {

        List<String> twitterKeysList = in.createStringArrayList();
        List<String> twitterValuesList = in.createStringArrayList();
        List<String> facebookKeysList = in.createStringArrayList();
        List<String> facebookValuesList = in.createStringArrayList();

        for (int i = 0; i < twitterKeysList.size(); i++) {
            getTwitter().add(new SocialMediaSource(twitterKeysList.get(i),twitterValuesList.get(i)));
        }

        for (int i = 0; i < facebookKeysList.size(); i++) {
            getFacebook().add(new SocialMediaSource(facebookKeysList.get(i),facebookValuesList.get(i)));
        }
    }

}
