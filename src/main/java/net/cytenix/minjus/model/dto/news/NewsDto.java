/*
 * Holds an ordered list of NewDto items, created lazily. addAll merges another instance's items
 * while skipping duplicates. get returns null for an index out of range instead of throwing.
 * Parceling writes the list as one array with class names, and the Parcel constructor appends the
 * items back in order.
 */
package net.cytenix.minjus.model.dto.news;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * DTO class for news endpoint data object
 */
public class NewsDto implements Parcelable {
    public static final String INTENT_ID = NewsDto.class.getCanonicalName();

    private List<NewDto> newsList;

    public NewsDto() {

    }

    public List<NewDto> getNewsList() {
        if (newsList == null)
            newsList = new ArrayList<>();
        return newsList;
    }

    /**
     * Appends items from the other list that are not already present, as judged by NewDto.equals,
     * keeping their order. If this list was never created, it is created first. A null argument
     * throws.
     */
    public void addAll(NewsDto _news) {
        for (NewDto item : _news.getNewsList()) {
            // contains relies on NewDto.equals and scans the whole list for each incoming item.
            // Merging m items into n therefore costs about n times m comparisons.
            if (getNewsList().contains(item)) {
                continue;
            }
            // Reaching this line means getNewsList() has already run on the line above, so the
            // field is not null here.
            newsList.add(item);
        }
    }

    public void setNewsList(List<NewDto> newsList) {
        this.newsList = newsList;
    }

    public NewDto get(int position) {
        // Unlike the other list wrappers, an index out of range returns null, e.g. get(5) on three
        // items. Callers must check for null.
        try {
            return getNewsList().get(position);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    public int size() {
        return getNewsList().size();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        NewDto[] newsArray = new NewDto[getNewsList().size()];
        getNewsList().toArray(newsArray);
        // Each NewDto is written with its class name so readArray can rebuild it.
        dest.writeArray(newsArray);
    }

    protected NewsDto(Parcel in) {
        // The NewDto class loader lets readArray resolve each element's class and its CREATOR.
        Object[] newsArray = in.readArray(NewDto.class.getClassLoader());
        for (int i = 0; i < newsArray.length; i++) {
            getNewsList().add((NewDto) newsArray[i]);
        }
    }

    public static final Parcelable.Creator<NewsDto> CREATOR = new Parcelable.Creator<NewsDto>() {
        @Override
        public NewsDto createFromParcel(Parcel source) {
            return new NewsDto(source);
        }

        @Override
        public NewsDto[] newArray(int size) {
            return new NewsDto[size];
        }
    };
}
