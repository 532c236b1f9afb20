/*
 * A social media post whose type is one of the PostType constants. It holds text, links, an
 * epoch-millisecond date, a display date and profile data. The two constructors clean input
 * differently. The first strips a trailing "FB" from the source and title, and splits two-part
 * Facebook ids into an id and a timestamp. The second capitalises the title and also stores a
 * profile picture address. compareTo orders posts newest first, getTimeAgo formats the age from
 * the date, and the parcel carries all thirteen fields in one fixed order read back by the Parcel
 * constructor.
 */
package net.cytenix.minjus.model.dto.news;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import rijksoverheid.minvenj.R;

public class PostDto implements Comparable<PostDto>, Parcelable {

    /**
     * Plain int codes, compared with the type constructor argument and stored in mType.
     */
    public static class PostType {
        public static final int TWITTER = 0;
        public static final int FACEBOOK = 1;
        public static final int OTHER = 2;
    }

    private String source;
    private String mID;
    /**
     * Milliseconds since the epoch, as getTimeAgo compares it with System.currentTimeMillis(). It
     * must be non-null before getTimeAgo, compareTo or writeToParcel, because all three unbox it.
     */
    private Long internalDate;
    private String mTitle;
    private String mMsg;
    private String mPictureLink;
    private String mLink;
    private String stringDate;
    private int mType;
    private boolean mIsToday;
    private String profilePicUrl;
    private String screenName;
    private String timestamp;

    public PostDto(String _source,
                   String id,
                   String title,
                   String msg,
                   Long date,
                   String dateString,
                   String pictureLink,
                   String link,
                   int type,
                   boolean today,
                   String _screenName) {

        source = _source;

        // Only a trailing "FB" is removed, e.g. "NewsFB" becomes "News". A null source throws a
        // NullPointerException.
        if (_source.endsWith("FB"))
            source = _source.substring(0, _source.length() - 2);

        mID = id;

        // Splits the id on underscores, but uses the result only for Facebook posts with exactly
        // two parts. For example, "123_456" gives id "123" and timestamp "456". An id such as
        // "1_2_3" is kept whole and the timestamp stays null.
        String[] split = id.split("_");
        if (type == PostType.FACEBOOK && split.length == 2) {
            mID = split[0];
            timestamp = split[1];
        }

        mTitle = title;
        // Same suffix rule as the source, e.g. "UpdateFB" becomes "Update". Other titles are kept
        // as given.
        if (title.endsWith("FB")) {
            mTitle = title.substring(0, title.length() - 2);
        }

        mMsg = msg;
        internalDate = date;
        stringDate = dateString;
        mPictureLink = pictureLink;
        mType = type;
        mLink = link;
        mIsToday = today;
        screenName = _screenName;
    }

    public PostDto(String _source,
                   String id,
                   String title,
                   String msg,
                   Long date,
                   String dateString,
                   String pictureLink,
                   String link,
                   int type,
                   boolean today,
                   String _profilePicUrl,
                   String _screenName) {

        source = _source;
        mID = id;
        // Upper-cases only the first character, e.g. "update" becomes "Update". An empty title
        // throws StringIndexOutOfBoundsException. This constructor neither strips "FB" nor splits
        // the id, so the timestamp stays null.
        mTitle = Character.toUpperCase(title.charAt(0)) + title.substring(1);
        mMsg = msg;
        internalDate = date;
        stringDate = dateString;
        mPictureLink = pictureLink;
        mType = type;
        mLink = link;
        mIsToday = today;
        profilePicUrl = _profilePicUrl;
        screenName = _screenName;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public boolean isToday() {
        return mIsToday;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getMsg() {
        return mMsg;
    }

    public String getID() {
        return mID;
    }

    public void setID(String _id) {
        mID = _id;
    }

    public Long getInternalDate() {
        return internalDate;
    }

    public void setInternalDate(Long internalDate) {
        this.internalDate = internalDate;
    }

    public String getStringDate() {
        return stringDate;
    }

    public String getProfilePicUrl() {
        return profilePicUrl;
    }

    public void setProfilePicUrl(String profilePicUrl) {
        this.profilePicUrl = profilePicUrl;
    }

    public String getTimeAgo(Context context) {
        // The elapsed time is the current time minus the post date. A date in the future gives a
        // negative value, which falls into the first branch and reads as now.
        long millis = System.currentTimeMillis();
        millis -= internalDate;

        // Each step uses integer division, so values are truncated. For example, 90000 ms gives
        // 90000 / 60000 = 1 with the minutes suffix, 7200000 ms gives 2 with the hours suffix, and
        // anything from 86400000 ms upward is shown in days.
        if (millis < 1000) {
            return context.getResources().getString(R.string.social_time_now);
        } else if (millis < 60000) {
            return ((millis / 1000) + context.getResources().getString(R.string.social_time_seconds));
        } else if (millis < 3600000) {
            return ((millis / 60000) + context.getResources().getString(R.string.social_time_minutes));
        } else if (millis < 86400000) {
            return ((millis / 3600000) + context.getResources().getString(R.string.social_time_hours));
        }
        return ((millis / 86400000) + context.getResources().getString(R.string.social_time_days));
    }

    public String getSource() {
        return source;
    }

    public String getImage() {
        return mPictureLink;
    }

    public Uri getImageUri() {
        return Uri.parse(mPictureLink);
    }

    public String getLink() {
        return mLink;
    }

    public int getPostType() {
        return mType;
    }

    @Override
    public int compareTo(PostDto another) {
        // Newer dates sort first; equal dates compare as 0.
        return another.getInternalDate().compareTo(internalDate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.source);
        dest.writeString(this.mID);
        // writeLong takes a primitive, so a null internalDate throws a NullPointerException here.
        dest.writeLong(this.internalDate);
        dest.writeString(this.mTitle);
        dest.writeString(this.mMsg);
        dest.writeString(this.mPictureLink);
        dest.writeInt(this.mType);
        dest.writeString(this.mLink);
        dest.writeString(this.stringDate);
        // The boolean is stored inverted, with 0 meaning true and 1 meaning false. The constructor
        // decodes it the same way, so both sides must change together.
        dest.writeInt(this.mIsToday ? 0 : 1);
        dest.writeString(this.profilePicUrl);
        dest.writeString(this.screenName);
        dest.writeString(this.timestamp);
    }

    /**
     * Reads in exactly the order writeToParcel writes. It bypasses the public constructors, so no
     * "FB" stripping, id splitting or capitalising is repeated.
     */
    protected PostDto(Parcel in) {
        this.source = in.readString();
        this.mID = in.readString();
        this.internalDate = in.readLong();
        this.mTitle = in.readString();
        this.mMsg = in.readString();
        this.mPictureLink = in.readString();
        this.mType = in.readInt();
        this.mLink = in.readString();
        this.stringDate = in.readString();
        // 0 decodes to true, matching the inverted encoding in writeToParcel.
        this.mIsToday = in.readInt() == 0 ? true : false;
        this.profilePicUrl = in.readString();
        this.screenName = in.readString();
        this.timestamp = in.readString();
    }

    public static final Parcelable.Creator<PostDto> CREATOR = new Parcelable.Creator<PostDto>() {
        @Override
        public PostDto createFromParcel(Parcel source) {
            return new PostDto(source);
        }

        @Override
        public PostDto[] newArray(int size) {
            return new PostDto[size];
        }
    };

    /**
     * Filled only by the first constructor for two-part Facebook ids, by the setter, or from a
     * parcel. Otherwise it is null.
     */
    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
