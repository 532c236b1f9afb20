/*
 * A news campaign with a url, title, body, image and a list of VideoItem variants. getNormalVideo
 * and getHDVideo each scan the list for the first entry with a matching quality label and return
 * null when none matches. The video list is created lazily, so both lookups and parceling work on
 * an empty list. The parcel order is title, body, image, url, then the video array, which differs
 * from declaration order, so the writer and the Parcel constructor must be kept in step.
 */
package net.cytenix.minjus.model.dto.news;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class CampaignDto implements Parcelable {

    public static final String INTENT_ID = CampaignDto.class.getCanonicalName();

    private String url;
    private String title;
    private String body;
    private String image;

    private List<VideoItem> videoList;

    public CampaignDto() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Picks the first video with no quality label, meaning null or empty. For example, with
     * qualities ["HD", "", null] this returns the second item. Returns null when every video has a
     * label.
     */
    public VideoItem getNormalVideo() {
        for (VideoItem videoItem : getVideoList()) {
            if (videoItem.getQuality() == null
                    || videoItem.getQuality().length() == 0) {
                return videoItem;
            }
        }
        return null;
    }

    public VideoItem getHDVideo() {
        for (VideoItem videoItem : getVideoList()) {
            // Matches "HD" regardless of case, so "hd" or "Hd" also match. Returns the first
            // match, or null if there is none.
            if (videoItem.getQuality() != null && "HD".equalsIgnoreCase(videoItem.getQuality())) {
                return videoItem;
            }
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings are written in the order title, body, image, url. The constructor reads them in
        // that same order, not in field declaration order.
        dest.writeString(this.title);
        dest.writeString(this.body);
        dest.writeString(this.image);
        dest.writeString(this.url);

        VideoItem[] videoArray = new VideoItem[getVideoList().size()];
        getVideoList().toArray(videoArray);
        // writeArray stores each VideoItem with its class name, so the reader can rebuild it with
        // the VideoItem class loader.
        dest.writeArray(videoArray);
    }

    protected CampaignDto(Parcel in) {
        this.title = in.readString();
        this.body = in.readString();
        this.image = in.readString();
        this.url = in.readString();

        // Videos are appended to the lazily created list in their written order.
        Object[] campaignsArray = in.readArray(VideoItem.class.getClassLoader());
        for (int i = 0; i < campaignsArray.length; i++) {
            getVideoList().add((VideoItem) campaignsArray[i]);
        }
    }

    public static final Parcelable.Creator<CampaignDto> CREATOR = new Parcelable.Creator<CampaignDto>() {
        @Override
        public CampaignDto createFromParcel(Parcel source) {
            return new CampaignDto(source);
        }

        @Override
        public CampaignDto[] newArray(int size) {
            return new CampaignDto[size];
        }
    };

    /**
     * The lookups, writeToParcel and the constructor all go through this getter, so a null list
     * never reaches them.
     */
    public List<VideoItem> getVideoList() {
        if (videoList == null)
            videoList = new ArrayList<>();
        return videoList;
    }

    public void setVideoList(List<VideoItem> videoList) {
        this.videoList = videoList;
    }
}
