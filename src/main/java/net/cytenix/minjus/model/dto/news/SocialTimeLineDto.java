/*
 * Collects posts into a sorted set and returns them either all at once or split by whether each
 * post is from today. A type flag records whether the timeline is Facebook. Posts are ordered by
 * PostDto's own comparison. The set and the type travel through a Parcel as an array followed by
 * an int.
 */
package net.cytenix.minjus.model.dto.news;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.TreeSet;

public class SocialTimeLineDto implements Parcelable{

    public static final String INTENT_ID = SocialTimeLineDto.class.getCanonicalName();

    /**
     * This TreeSet has no comparator, so PostDto must be Comparable, and addPost drops any post
     * that compares equal to one already present.
     */
    private TreeSet<PostDto> sortedStream;
    private int mType;

    public SocialTimeLineDto()
    {
        sortedStream = new TreeSet<>();
    }

    public void addPost(PostDto newPost) {
        sortedStream.add(newPost);
    }

    public TreeSet<PostDto> getOrderedStream() {
        if (sortedStream == null)
            sortedStream = new TreeSet<PostDto>();
        return sortedStream;
    }

    public void setPostType(int type) {
        mType = type;
    }

    /**
     * True only when setPostType was given PostDto.PostType.FACEBOOK; mType is 0 until it is set.
     */
    public boolean isFacebook() {
        return mType == PostDto.PostType.FACEBOOK;
    }

    public ArrayList<PostDto> getPosts() {
        ArrayList<PostDto> posts = new ArrayList<>();
        for (PostDto post : sortedStream) {
            posts.add(post);
        }
        return posts;
    }

    public ArrayList<PostDto> getToday()
    {
        ArrayList<PostDto> today = new ArrayList<>();
        for (PostDto post : sortedStream) {
            if (post.isToday()) {
                today.add(post);
            }
        }
        return today;
    }

    /**
     * Returns every post whose isToday is false, whatever its date, in the set's sort order.
     */
    public ArrayList<PostDto> getYesterday()
    {
        ArrayList<PostDto> yest = new ArrayList<>();
        for (PostDto post : sortedStream) {
            if (!post.isToday()) {
                yest.add(post);
            }
        }
        return yest;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The array is written before the type int, and the Parcel constructor must read them in
        // this same order.
        PostDto [] postArray = new PostDto[getOrderedStream().size()];
        getOrderedStream().toArray(postArray);
        dest.writeArray(postArray);
        dest.writeInt(mType);

    }

    public static final Parcelable.Creator<SocialTimeLineDto> CREATOR = new Parcelable.Creator<SocialTimeLineDto>() {

        public SocialTimeLineDto createFromParcel(Parcel in) {
            return new SocialTimeLineDto(in);
        }

        public SocialTimeLineDto[] newArray(int size) {
            return new SocialTimeLineDto[size];
        }
    };

    protected SocialTimeLineDto(Parcel in) {
        // readArray always returns an Object[], so each element is cast individually
        Object[] postsArray = in.readArray(PostDto.class.getClassLoader());
        for (int i=0;i<postsArray.length;i++)
            getOrderedStream().add((PostDto) postsArray[i]);
        mType = in.readInt();

    }
}
